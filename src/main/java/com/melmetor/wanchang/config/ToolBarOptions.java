/*
 * Public toolbar settings that a caller adjusts after construction.
 */
package com.melmetor.wanchang.config;

import android.graphics.drawable.Drawable;

import com.melmetor.wanchang.R;

public class ToolBarOptions {
    public int toolbarId;
    public int titleId;
    public int logoId;
    public String titleString;
    public int navigateId;
    public boolean isNeedNavigate;
    public Drawable backgroundDrawable;

    /**
     * Android never assigns resource id 0, so title, logo and navigation start with no resource,
     * while titleString and backgroundDrawable stay null.
     */
    public ToolBarOptions(){
        toolbarId= R.id.toolbar;
        titleId=0;
        logoId=0;
        navigateId=0;
        isNeedNavigate=true;
    }

}
