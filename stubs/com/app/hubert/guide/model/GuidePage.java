// Stand-in for NewbieGuide (com.app.hubert.guide), which is not served: one page of the guide, a
// dark mask with clear circles over its highlighted views and a layout on top.
package com.app.hubert.guide.model;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<HighLight> highLights = new ArrayList<>();
    private int layoutRes;
    private int[] nextIds = new int[0];

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view, HighLight.Shape shape) {
        // The shape is dropped here and every highlight is cut out as a circle, unlike the
        // library, which draws the shape it is given.
        highLights.add(new HighLight(view));
        return this;
    }

    /** nextIds: views of the layout that go on; none given, a tap anywhere goes on. */
    public GuidePage setLayoutRes(int layoutRes, int... nextIds) {
        this.layoutRes = layoutRes;
        this.nextIds = nextIds;
        return this;
    }

    /** The page's view over the activity; next runs when the user goes on. */
    public View createView(Activity activity, View.OnClickListener next) {
        FrameLayout mask = new FrameLayout(activity) {
            private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void dispatchDraw(Canvas canvas) {
                int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
                canvas.drawColor(0xB0000000);
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                int[] own = new int[2], at = new int[2];
                getLocationInWindow(own);
                for (HighLight h : highLights) {
                    if (h.view == null) continue;
                    h.view.getLocationInWindow(at);
                    canvas.drawCircle(at[0] - own[0] + h.view.getWidth() / 2f, at[1] - own[1] + h.view.getHeight() / 2f,
                            Math.max(h.view.getWidth(), h.view.getHeight()) / 2f + 8, clear);
                }
                canvas.restoreToCount(save);
                super.dispatchDraw(canvas);
            }
        };
        mask.setWillNotDraw(false);
        mask.setOnClickListener(nextIds.length == 0 ? next : null);
        mask.setClickable(true);
        if (layoutRes != 0) LayoutInflater.from(activity).inflate(layoutRes, mask, true);
        for (int id : nextIds) {
            View v = mask.findViewById(id);
            if (v != null) v.setOnClickListener(next);
        }
        return mask;
    }
}
