/*
 * Maps file names to type icons by extension and byte counts to short text in powers of 1024;
 * LocalMainFragment uses both for each file row.
 */
package com.melmetor.androidfilemanage.utils;

import com.melmetor.wanchang.R;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * File-type icons and readable sizes.
 */
public class FileUtil {

    public static int getFileTypeImageId(String fileName) {
        // Lower-casing first lets PHOTO.JPG match; a null name becomes empty and gets the generic
        // icon.
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        if (name.matches(".*\\.(doc|docx|wps)")) return R.drawable.file_type_doc;
        if (name.matches(".*\\.(xls|xlsx)")) return R.drawable.file_type_xls;
        if (name.matches(".*\\.(ppt|pptx)")) return R.drawable.file_type_ppt;
        if (name.endsWith(".pdf")) return R.drawable.file_type_pdf;
        if (name.matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) return R.drawable.file_type_img;
        return R.drawable.file_type_other;
    }

    public static String getFileSzie(long size) {
        return FormetFileSize(size);
    }

    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Worked values: 1023 gives 1023B, 1536 gives 1.50K and 1048576 gives 1.00M; the decimal
        // separator follows the default locale.
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return df.format(size / 1024.0) + "K";
        if (size < 1024 * 1024 * 1024) return df.format(size / 1048576.0) + "M";
        return df.format(size / 1073741824.0) + "G";
    }
}
