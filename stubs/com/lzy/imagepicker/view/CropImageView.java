// Stand-in for ImagePicker (com.lzy.imagepicker), which is not served.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        /**
         * Only RECTANGLE here; ImagePicker's Style also has CIRCLE.
         */
        RECTANGLE
    }
}
