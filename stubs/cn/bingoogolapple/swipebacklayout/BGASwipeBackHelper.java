// Stand-in for BGASwipeBackLayout (cn.bingoogolapple.swipebacklayout), which is not served:
// keeps its settings and takes the activity back by finishing it; no swipe gesture.
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.List;

public class BGASwipeBackHelper {
    static List<Class<? extends View>> problemViewClasses;
    private final Activity activity;
    boolean swipeBackEnable, onlyTrackingLeftEdge, weChatStyle, needShowShadow, shadowAlphaGradient, navigationBarOverlap;
    int shadowResId;
    float swipeBackThreshold;

    public interface Delegate {
        boolean isSupportSwipeBack();

        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();
    }

    public static void init(Application application, List<Class<? extends View>> problemViewClasses) {
        BGASwipeBackHelper.problemViewClasses = problemViewClasses;
    }

    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
    }

    public BGASwipeBackHelper setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        return this;
    }

    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean only) {
        onlyTrackingLeftEdge = only;
        return this;
    }

    public BGASwipeBackHelper setIsWeChatStyle(boolean weChat) {
        weChatStyle = weChat;
        return this;
    }

    public BGASwipeBackHelper setShadowResId(int resId) {
        shadowResId = resId;
        return this;
    }

    public BGASwipeBackHelper setIsNeedShowShadow(boolean show) {
        needShowShadow = show;
        return this;
    }

    public BGASwipeBackHelper setIsShadowAlphaGradient(boolean gradient) {
        shadowAlphaGradient = gradient;
        return this;
    }

    public BGASwipeBackHelper setSwipeBackThreshold(float threshold) {
        swipeBackThreshold = threshold;
        return this;
    }

    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean overlap) {
        navigationBarOverlap = overlap;
        return this;
    }

    /** Never: there is no swipe gesture here. */
    public boolean isSliding() {
        return false;
    }

    /** After a finished swipe. */
    public void swipeBackward() {
        activity.finish();
    }

    /** Back key. */
    public void backward() {
        activity.finish();
    }
}
