/*
 * Builds a title bar in code: a RelativeLayout holding a left LinearLayout with a back arrow, a
 * centred title TextView, and a right LinearLayout wrapping one TextView. The constructor creates
 * the three in that order, then fills the right word from the layout attribute. Afterwards the
 * screen sets the title, attaches click listeners to the left area, the right area or only the
 * right word, and can hide the right area.
 */
package com.melmetor.wanchang.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetor.wanchang.R;

/**
 * Title bar: a back arrow on the left, the title in the middle, a word on the right.
 * The title is set by the screen; the right word comes from app:tb_right_text.
 */
public class TitleBar extends RelativeLayout {
    private final LinearLayout leftLayout, rightLayout;
    private final TextView titleView, rightText;

    /**
     * Only this two-argument constructor exists, the one layout inflation calls; each side area is
     * as tall as the bar and padded 12 dp, so its tap target is larger than its text.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(12);
        // Children match the bar's height, so with this minimum each label is centred in at least
        // 48 dp.
        setMinimumHeight(dp(48));
        leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        leftLayout.setPadding(pad, 0, pad, 0);
        TextView back = text(context, "‹", 28);
        leftLayout.addView(back);
        addView(leftLayout, rule(ALIGN_PARENT_LEFT));

        titleView = text(context, null, 17);
        addView(titleView, rule(CENTER_IN_PARENT));

        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(pad, 0, pad, 0);
        rightText = text(context, null, 15);
        rightLayout.addView(rightText);
        addView(rightLayout, rule(ALIGN_PARENT_RIGHT));

        // getString gives null when tb_right_text is not set in the layout, which leaves the right
        // word empty; the TypedArray must be recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        rightText.setText(a.getString(R.styleable.TitleBar_tb_right_text));
        a.recycle();
    }

    /**
     * Converts dp to px for this device and truncates: at density 3, dp(12) gives 36 px; at 1.5 it
     * gives 18.
     */
    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /**
     * Shared style of all three labels; setTextSize with a plain number takes sp, so arrow, title
     * and right word are 28, 17 and 15 sp. A null text leaves the view empty.
     */
    private static TextView text(Context context, String s, int sp) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(Color.parseColor("#2B333E"));
        t.setSingleLine();
        t.setGravity(Gravity.CENTER_VERTICAL);
        return t;
    }

    /**
     * Params for one child: as wide as its content, as tall as the bar, placed by a single
     * RelativeLayout rule.
     */
    private static LayoutParams rule(int verb) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(verb);
        return lp;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setLeftLayoutClickListener(View.OnClickListener l) {
        leftLayout.setOnClickListener(l);
    }

    public void setRightLayoutClickListener(View.OnClickListener l) {
        rightLayout.setOnClickListener(l);
    }

    /**
     * Unlike setRightLayoutClickListener, this listener only gets taps on the word itself, not on
     * the 12 dp padding around it.
     */
    public void setRightTextClickListener(View.OnClickListener l) {
        rightText.setOnClickListener(l);
    }

    /**
     * Shows or hides the right area and its word together.
     */
    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }
}
