/*
 * Two int flags for whether an item being read can be deleted.
 */
package com.melmetor.wanchang.constants;

public class Constants {
    /**
     * 阅读中可以删除
     */
    public static final int DELETE = 1;

    /**
     * 阅读中不可以删除
     */
    public static final int NOT_DELETE = 2;
}
