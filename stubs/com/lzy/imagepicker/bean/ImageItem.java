// Stand-in for ImagePicker (com.lzy.imagepicker), which is not served.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** An image on the device, as MediaStore describes it; degree is its EXIF rotation. */
public class ImageItem implements Serializable {
    /**
     * Equality is identity here, whereas ImagePicker's ImageItem compares path and addTime.
     */
    public String path;
    public long size;
    public int width;
    public int height;
    public int degree;
}
