/*
 * Builds one comma-separated string from a list of SKU spec groups and returns it in a new map. It
 * takes the first item of each group, appends a comma after each one, and then trims the trailing
 * comma.
 */
package com.melmetor.wanchang.engine.goodsdetail;

import com.melmetor.wanchang.mvp.beans.goods.spec.SpecBean;
import com.melmetor.wanchang.utlis.SplitStringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取商品规格信息引擎类
 */

public class GoodsDetailSpecEngine {


    /**
     * 获取规格信息：取每个规格的第一项，以逗号拼接后放在键 0 下。
     */
    public static Map<Integer,Object> getSpecInfo(List<SpecBean.SpecInfo.SkuinfoBean> datas){
        Map<Integer, Object> dataObj = new HashMap<>();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < datas.size(); i++) {
            SpecBean.SpecInfo.SkuinfoBean skuinfoBean = datas.get(i);
            // Groups with an empty item list are skipped, so they add no empty slot between
            // commas.
            if(skuinfoBean.getItems().size()>0){
                stringBuffer.append(skuinfoBean.getItems().get(0));
                stringBuffer.append(",");
            }
        }
        // With first items "Red" and "XL" the buffer holds "Red,XL,", so a comma always ends it
        // when any item was added. An all-empty input gives "".
        dataObj.put(0, SplitStringUtils.cutStringEnd(stringBuffer.toString(),","));
        return dataObj;
    }
}
