/*
 * Gives every screen the same start-up order: the FragmentActivity is created, the layout from
 * getLayoutId is set, and only then does initViewAndEvent run, so subclasses can look up their
 * views there.
 */
package com.melmetor.androidfilemanage.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melmetor.androidfilemanage.bean.EventCenter;

/**
 * Base of the picker's screens: sets the layout, then lets the screen bind its views.
 */
public abstract class baseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViewAndEvent();
    }

    public abstract int getLayoutId();

    public abstract boolean isBindEventBusHere();

    public abstract void initViewAndEvent();

    public abstract void onEventComming(EventCenter eventCenter);
}
