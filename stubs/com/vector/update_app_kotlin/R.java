// Stand-in for update-app-kotlin's R (com.vector.update_app_kotlin), which is not served: its ids
// are the app's own.
package com.vector.update_app_kotlin;

public final class R {
    public static final class id {
        public static final int tv_title = com.melmetor.wanchang.R.id.tv_title;
    }
}
