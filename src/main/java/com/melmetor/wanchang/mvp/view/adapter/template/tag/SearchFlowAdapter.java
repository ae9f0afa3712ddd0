/*
 * Supplies the hot-search tags for a flow layout from a list of SearchHotInfo. Each tag is a
 * freshly inflated TextView that shows the item's name on one line.
 */
package com.melmetor.wanchang.mvp.view.adapter.template.tag;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melmetor.wanchang.R;
import com.melmetor.wanchang.mvp.beans.home.search.SearchHotBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class SearchFlowAdapter extends TagAdapter<SearchHotBean.SearchHotInfo> {

    public SearchFlowAdapter(List<SearchHotBean.SearchHotInfo> datas) {
        super(datas);
    }

    @Override
    public View getView(FlowLayout parent, int position, SearchHotBean.SearchHotInfo searchHotInfo) {
        // Inflates with no parent, so the root of item_template_tag must itself be a TextView for
        // this cast.
        TextView tv = (TextView) View.inflate(parent.getContext(), R.layout.item_template_tag, null);
        tv.setText(searchHotInfo.getName());
        // Long names stay on one line and end in an ellipsis, so each tag keeps one row's height
        // in the flow.
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }
}
