// Stand-in for ImagePicker (com.lzy.imagepicker), which is not served.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

/** Draws a local image file into a view; the app supplies one through ImagePicker.setImageLoader. */
public interface ImageLoader {
    /**
     * The only method here; ImagePicker's ImageLoader also declares clearMemoryCache.
     */
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
