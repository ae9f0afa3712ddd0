/*
 * Static converters that turn source beans into PopoItemBean rows for the two-column select popup.
 * One method builds left rows from top-level entries, one builds right rows from the children of
 * the entry whose id matches, and one flattens a list that has no children. In every method a
 * backResource of 0 leaves the bean's background field untouched.
 */
package com.melmetor.wanchang.mvp.view.widget.mypopselect;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPopDataSet {
    /**
     *  把传进来的数据转换成左侧可以显示的数据
     */
    public static List<PopoItemBean> getListOut(List<? extends MyPopDateFaterBean> data, int backResource){
        List<PopoItemBean> listLastForReturn = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            //左列表
            PopoItemBean bean = new PopoItemBean();
            // The id is copied only when it is non-empty, so an empty or null id leaves the bean
            // with its default id.
            if(!TextUtils.isEmpty(data.get(i).getId())){
                bean.setId(data.get(i).getId());
            }
            bean.setText(data.get(i).getName());
            if (backResource != 0) {
                bean.setBackResource(backResource);
            }
            listLastForReturn.add(bean);
        }
        return listLastForReturn;
    }

    /**
     * 把传进来的数据转换成右侧可以显示的数据
     */
    public static List<PopoItemBean> getInnerList(List<? extends MyPopDateFaterBean> data,String id, int backResource){
        List<PopoItemBean> listLastForReturn = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // The id must be non-null. If several top-level entries share the id, their children
            // are concatenated in order, and if none match, the result is empty.
            if (id.equals(data.get(i).getId())) {
                for (int j = 0; j < data.get(i).getSon().size(); j++) {
                    //右列表
                    PopoItemBean bean = new PopoItemBean();
                    bean.setId(data.get(i).getSon().get(j).getId());
                    bean.setText(data.get(i).getSon().get(j).getName());
                    if (backResource != 0) {
                        bean.setBackResource(backResource);
                    }
                    // The child's selected flag is copied, so the right column opens with earlier
                    // choices still marked.
                    bean.setSelect(data.get(i).getSon().get(j).IS_SELECTED());
                    listLastForReturn.add(bean);
                }
            }
        }


        return listLastForReturn;
    }

    /**传递给右侧的数据，没有孩子的情况，
     * {@link OneListSelectBean}，第一级对象
     */
    public static List<PopoItemBean> getList(List<OneListSelectBean.OBean> data, int backResource) {
        List<PopoItemBean> listLastForReturn = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            //左列表
            PopoItemBean bean = new PopoItemBean();
            if (backResource != 0) {
                bean.setBackResource(backResource);
            }
            bean.setText(data.get(i).getName());
            // Unlike getListOut, this method copies the id unconditionally, even when it is empty.
            bean.setId(data.get(i).getId());
            listLastForReturn.add(bean);
        }
        return listLastForReturn;
    }

}
