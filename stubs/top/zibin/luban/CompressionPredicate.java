// Stand-in for Luban (top.zibin.luban), which is not served.
package top.zibin.luban;

/** false leaves the file as it is. */
public interface CompressionPredicate {
    boolean apply(String path);
}
