/*
 * Interface fields are implicitly public static final, so every class sees the same fixed values;
 * NUM_1 and CNSTANT_1 are both 1, and NUM_DOUBLE_0 is the only double.
 */
package com.melmetor.wanchang.constants;

public interface IntConstant {

    /**
     * 数字常量0
     */
    int NUM_0 = 0;

    /**
     * 数字常量1
     */
    int NUM_1 = 1;

    /**
     * 数字常量2
     */
    int NUM_2 = 2;

    /**
     * 数字常量1
     */
    int CNSTANT_1 = 1;

	/**
     * 数字常量-1
     */
    int NUM_MINUS_1 = -1;

    /**
     * 页面起始页标
     */
    int PAGENO_START = 1;

    /**
     * 每页显示记录数
     */
    int RESOURCE_LIMIT = 10 ;

    /**
     * 首页显示的商品分类展现个数
     */
    int showCurrentCategoryFragmentCount = 0 ;    //0:表示所有的分类

    /**
     * 合作方式：单次
     */
    int ORIGINAL_SINGER = 5 ;

    /**
     * 合作方式：长期
     */
    int ACCOMPAGNEMENT = 6 ;

    /**
     * 创建订单pageTag
     */
    int ORDER_PAGE = 0;


    /**
     * 数字常量0
     */
    double NUM_DOUBLE_0 = 0.0;

}
