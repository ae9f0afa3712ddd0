/*
 * Declares two constants, OWNER_WHOLE and OWNER_MY, with ordinals 0 and 1.
 */
package com.melmetor.wanchang.enums;

/**
 * 车友圈顶栏枚举
 */

public enum OwnerCircleEnums {

    OWNER_WHOLE,
    OWNER_MY;


}
