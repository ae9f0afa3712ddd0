// Stand-in for XXPermissions (com.hjq.permissions), which is not served.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** isAll: every asked permission was granted. */
    void hasPermission(List<String> granted, boolean isAll);

    /** quick: the user chose not to be asked again. */
    void noPermission(List<String> denied, boolean quick);
}
