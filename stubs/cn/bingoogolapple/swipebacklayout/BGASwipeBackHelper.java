// Stand-in for BGASwipeBackLayout (cn.bingoogolapple.swipebacklayout), which is not served:
// takes the activity back by finishing it; no swipe gesture, so its settings are taken and not kept.
package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.List;

public class BGASwipeBackHelper {
    private final Activity activity;

    public interface Delegate {
        boolean isSupportSwipeBack();

        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();
    }

    public static void init(Application application, List<Class<? extends View>> problemViewClasses) {
    }

    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
    }

    public BGASwipeBackHelper setSwipeBackEnable(boolean enable) {
        return this;
    }

    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean only) {
        return this;
    }

    public BGASwipeBackHelper setIsWeChatStyle(boolean weChat) {
        return this;
    }

    public BGASwipeBackHelper setShadowResId(int resId) {
        return this;
    }

    public BGASwipeBackHelper setIsNeedShowShadow(boolean show) {
        return this;
    }

    public BGASwipeBackHelper setIsShadowAlphaGradient(boolean gradient) {
        return this;
    }

    public BGASwipeBackHelper setSwipeBackThreshold(float threshold) {
        return this;
    }

    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean overlap) {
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
        // Only finishes here, unlike the library, which also plays its swipe-back exit transition.
        activity.finish();
    }
}
