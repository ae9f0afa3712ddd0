// Stand-in for the Umeng share and sign-in SDK (com.umeng.socialize), which is not served.
package com.umeng.socialize.media;

/** A web page to share; no platform can take it here, so nothing of it is kept. */
public class UMWeb {
    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
