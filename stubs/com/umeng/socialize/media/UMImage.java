// Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which is not served.
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share; no platform can take it here, so nothing of it is kept. */
public class UMImage {
    public UMImage(Context context, String url) {
    }

    public void setThumb(UMImage thumb) {
    }
}
