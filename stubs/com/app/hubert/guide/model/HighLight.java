// Stand-in for NewbieGuide (com.app.hubert.guide), which is not served.
package com.app.hubert.guide.model;

import android.view.View;

/** A view that the guide's mask leaves clear. */
public class HighLight {
    /**
     * Only CIRCLE here; the library also has RECTANGLE, OVAL and ROUND_RECTANGLE.
     */
    public enum Shape { CIRCLE }

    final View view;

    HighLight(View view) {
        this.view = view;
    }
}
