/*
 * Keeps one shared Toast and reuses it: the first call builds it with that context and duration,
 * and later calls only replace its text, keeping the first context and duration.
 */
package com.lzy.imagepicker.util;

import android.content.Context;
import android.widget.Toast;

public class ToastU {

    private static Toast toast;

    public static Toast makeText(final Context context, final String msg, final int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, duration);
        } else {
            toast.setText(msg);
        }
        return toast;
    }
    public static Toast makeText(final Context context, final int resId, final int duration) {
        if (toast == null) {
            toast = Toast.makeText(context, resId, duration);
        } else {
            toast.setText(resId);
        }
        return toast;
    }
}
