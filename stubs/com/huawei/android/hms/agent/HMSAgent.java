// Stand-in for the HMS push agent (com.huawei.android.hms.agent), which is not served: there is
// no push service here, so init never succeeds.
package com.huawei.android.hms.agent;

import android.app.Application;

public final class HMSAgent {
    /** false: the push service can't be reached. */
    public static boolean init(Application application) {
        // Always false and the application is never read; the HMS agent's own init sets itself up
        // on the application and returns whether that worked.
        return false;
    }
}
