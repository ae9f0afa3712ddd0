// Stand-in for Banner 1.x (com.youth.banner), which is not served.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
