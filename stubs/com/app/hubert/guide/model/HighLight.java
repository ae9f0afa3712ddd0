// Stand-in for NewbieGuide (com.app.hubert.guide), which is not served.
package com.app.hubert.guide.model;

import android.view.View;

/** A view that the guide's mask leaves clear. */
public class HighLight {
    public enum Shape { CIRCLE }

    final View view;
    final Shape shape;

    HighLight(View view, Shape shape) {
        this.view = view;
        this.shape = shape;
    }
}
