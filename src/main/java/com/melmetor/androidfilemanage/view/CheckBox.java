/*
 * Draws a rounded square sized from its own width and height, filled and ticked when checked and
 * only outlined when not. It has no touch handling, so only setChecked changes it; invalidate
 * redraws it at once, and the optional fade makes the change visible.
 */
package com.melmetor.androidfilemanage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A drawn check box whose state only its owner sets (a tap does not toggle it).
 */
public class CheckBox extends View {
    private boolean checked;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path tick = new Path();

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        invalidate();
        if (animate) {
            setAlpha(0.4f);
            animate().alpha(1f).setDuration(150);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default size is 20dp; resolveSize lets an exact or smaller size from the layout win.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All geometry scales with the shorter side: at 40px, w is 4, the box spans 4 to 36 with
        // corner radius 8, and the tick runs from 10,20 to 18,28 to 30,12.
        float s = Math.min(getWidth(), getHeight()), w = s / 10;
        rect.set(w, w, s - w, s - w);
        paint.setStrokeWidth(w);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(checked ? 0xFF31BB9E : 0xFFAAAAAA);
        canvas.drawRoundRect(rect, 2 * w, 2 * w, paint);
        if (checked) {
            tick.reset();
            tick.moveTo(s * 0.25f, s * 0.5f);
            tick.lineTo(s * 0.45f, s * 0.7f);
            tick.lineTo(s * 0.75f, s * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            canvas.drawPath(tick, paint);
        }
    }
}
