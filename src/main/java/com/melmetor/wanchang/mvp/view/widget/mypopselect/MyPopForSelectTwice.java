/*
 * Two-column selection popup. When layoutId is positive, the constructor measures column widths
 * from the longest labels, inflates the layout, wires the confirm and reset buttons, builds the
 * PopupWindow and fills both RecyclerViews. Tapping a left row highlights it, clears the other
 * visible rows, records its position and passes its bean to call; the caller can then swap the
 * right data through refreshRightState. The positioning methods set layout params and then show
 * the popup. Showing registers this object as a global layout listener, which sizes the right list
 * from the left rows' height.
 */
package com.melmetor.wanchang.mvp.view.widget.mypopselect;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetor.wanchang.R;
import com.melmetor.wanchang.listener.rv_adapter.OnRecyclerItemListener;
import com.melmetor.wanchang.mvp.view.widget.my_alterdialog.ArshowContextUtil;

import java.util.List;

public class MyPopForSelectTwice implements ViewTreeObserver.OnGlobalLayoutListener{

    /**
     * Adapter position of the last tapped left row; it is 0 until the first tap.
     */
    private int position_left;
    PopupWindow popupWindow;
    private View contentView;
    MyPopForSelectAdapter adapter;
    private RecyclerView recyclerview_popwindow_select_first;
    MyPopForSelectAdapter adapterSecond;
    private Pop_itemSelectListener call;
    private RecyclerView recyclerview_popwindow_select_second;
    GetDataListenner getDataListenner;
    private RelativeLayout relativeLayout_twice_pop_right;
    private RelativeLayout relativeLayout_pop_recyclefather;
    private EditText editText;

    private LinearLayout linearLayout_foot;
    private TextView textView_reset_selectedData;
    private TextView textView_confirm_selectedData;
    private FrameLayout framelayout_forPop_Dismiss;
    private RelativeLayout relativeLayout_pop_selector;
    /**
     * Row counts read by onGlobalLayout. listNumRight is updated whenever the right data changes.
     */
    private int listNumRight = 0;
    private int listNumLeft = 0;
    /**
     * Height of one left row in pixels. It is computed once, on the first layout pass where it
     * comes out non-zero.
     */
    private int unitHeight = 0;
    View clickView;
    /**
     * Column widths in pixels, each equal to the longest label's character count times dp2px(30).
     * For example, labels of 2 and 4 characters with dp2px(30) = 90 give with = 360.
     */
    private int with = 0;
    private int withSecond = 0;
    private Context context;

    public void setDataListenner(GetDataListenner listenner) {
        getDataListenner = listenner;
    }



    /**
     * Receives taps on the confirm and reset buttons in the footer.
     */
    public interface GetDataListenner {
        void confirmGetData();

        void resetData();


    }

    public View getContentView() {
        return contentView;
    }

    public MyPopForSelectTwice(List<PopoItemBean> list, List<PopoItemBean> listSecond, int layoutId, Context context, View clickView, Pop_itemSelectListener call,Pop_itemSelectListener callSecond) {
        // The counts are taken before the layoutId check, so they are set even when nothing is
        // built.
        listNumLeft = list.size();
        listNumRight = listSecond.size();
        this.call=call;
        if(layoutId>0){
            this.context = context;
            for (int i = 0; i <list.size() ; i++) {
                if(list.get(i).getText().length()*ArshowContextUtil.dp2px(30)>with){
                    with=list.get(i).getText().length()*ArshowContextUtil.dp2px(30);
                }
            }

            for (int i = 0; i <listSecond.size() ; i++) {
                if(listSecond.get(i).getText().length()*ArshowContextUtil.dp2px(30)>withSecond){
                    withSecond=listSecond.get(i).getText().length()*ArshowContextUtil.dp2px(30);
                }
            }

            //填充布局
            contentView = View.inflate(context, layoutId, null);
            relativeLayout_pop_recyclefather = (RelativeLayout) contentView.findViewById(R.id.relativeLayout_pop_recyclefather);
            relativeLayout_twice_pop_right = (RelativeLayout) contentView.findViewById(R.id.relativeLayout_twice_pop_right);
            relativeLayout_pop_selector = (RelativeLayout) contentView.findViewById(R.id.relativeLayout_pop_selector);
            recyclerview_popwindow_select_second = (RecyclerView) contentView.findViewById(R.id.recyclerview_popwindow_select_second);
            linearLayout_foot = (LinearLayout) contentView.findViewById(R.id.linearLayout_foot);
            framelayout_forPop_Dismiss = (FrameLayout) contentView.findViewById(R.id.framelayout_forPop_Dismiss);
            textView_reset_selectedData = (TextView) contentView.findViewById(R.id.textView_reset_selectedData);
            textView_confirm_selectedData = (TextView) contentView.findViewById(R.id.textView_confirm_selectedData);

            textView_confirm_selectedData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //处理回调
                    if (getDataListenner != null) {
                        getDataListenner.confirmGetData();
                        dismiss();
                    }

                }
            });
            textView_reset_selectedData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset notifies the listener but leaves the popup open so the user can choose
                    // again.
                    if (getDataListenner != null) {
                        getDataListenner.resetData();
                    }
                }
            });
            this.clickView = clickView;
            //填充pop,填充recycle:
            setPop();
            setRecyclerView(contentView, list);

            //默认给右侧添加一些数据
            setSecondDataList(listSecond,layoutId,callSecond);

        }


    }

    /**
     * Showing is skipped if the popup is already up, but the layout listener is added on every
     * call. onGlobalLayout then runs on each later layout pass of the view tree.
     */
    public void showAtLocation(int gravity, int x, int y) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(clickView, gravity, x, y);
        }
        ViewTreeObserver viewTreeObserver = recyclerview_popwindow_select_first.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(this);
    }

    public void show() {
        showAtLocation(Gravity.CENTER, 0, 0);
    }

    /**
     * 按左侧单项高度调整右侧列表高度
     */

    @Override
    public void onGlobalLayout() {
        // Worked example: the left list is 600 px high with 5 rows, so unitHeight = 120. Eight
        // right rows give the right list 960 px, while three right rows give 5 × 120 = 600 px. If
        // the first pass measures 0, unitHeight stays 0 and is recomputed on the next pass.
        int height = recyclerview_popwindow_select_first.getHeight();
        int heightSecond = recyclerview_popwindow_select_second.getHeight();

        if (unitHeight == 0 && listNumLeft > 0) {
            unitHeight = height / listNumLeft;
        }
        Log.e("pop_height", height + "---" + heightSecond + "----" + unitHeight);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recyclerview_popwindow_select_second.getLayoutParams();
        // The right list height is the larger row count times the left row height, so the right
        // column is never shorter than the left.
        if (listNumRight < listNumLeft) {
            params.height = listNumLeft * unitHeight;
            recyclerview_popwindow_select_second.setLayoutParams(params);
        } else {
            params.height = listNumRight * unitHeight;
            recyclerview_popwindow_select_second.setLayoutParams(params);
        }
    }

    /**
     * 设置Pop
     */
    private void setPop() {
        //设置大小宽高,把布局和popupwindow结合
        popupWindow = new PopupWindow(contentView);
        // The window fills the screen so that the transparent area around the lists can catch taps
        // meant to dismiss it.
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);

        // Both the outer frame and the selector container close the popup when tapped.
        framelayout_forPop_Dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        relativeLayout_pop_selector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 填充Recycleriew
     */
    private void setRecyclerView(View contentView, List<PopoItemBean> list) {
        //顶级分类，如：岗位性质：
        recyclerview_popwindow_select_first = (RecyclerView) contentView.findViewById(R.id.recyclerview_popwindow_select_first);
        recyclerview_popwindow_select_second = (RecyclerView) contentView.findViewById(R.id.recyclerview_popwindow_select_second);
        //底部是二级列表
        recyclerview_popwindow_select_first.setLayoutManager(new LinearLayoutManager(contentView.getContext()));
        recyclerview_popwindow_select_second.setLayoutManager(new LinearLayoutManager(contentView.getContext()));
        //第一级适配器
        adapter = new MyPopForSelectAdapter();
        recyclerview_popwindow_select_first.setAdapter(adapter);
        adapter.refreshData(list);
        adapter.setOnItemClickListener(new OnRecyclerItemListener<PopoItemBean>() {
            @Override
            public void onItemClick(View v, RecyclerView.Adapter adapter, PopoItemBean data) {
                // Gives the tapped row's adapter position, which getLeftPosition later returns.
                position_left = recyclerview_popwindow_select_first.getChildLayoutPosition(v);
                data.setSelect(true);
                v.setBackgroundColor(v.getResources().getColor(R.color.line_color));
                int childCount = recyclerview_popwindow_select_first.getChildCount();
                // Only rows currently attached to the RecyclerView are visited. Each of them
                // except the tapped one gets a white background and has its bean's select flag
                // cleared.
                for (int i = 0; i < childCount; i++) {
                    if (v != recyclerview_popwindow_select_first.getChildAt(i)) {
                        recyclerview_popwindow_select_first.getChildAt(i).setBackgroundColor(v.getResources().getColor(R.color.white));
                        // The cast requires the adapter to create MyPopForSelectHolder view
                        // holders.
                        MyPopForSelectHolder childViewHolder = (MyPopForSelectHolder) recyclerview_popwindow_select_first.getChildViewHolder(recyclerview_popwindow_select_first.getChildAt(i));
                        childViewHolder.getData().setSelect(false);
                    }

                }


                //更新右侧的列表数据：
                if (call != null) {//对象回调
                    // Updating the right column is left to the caller, which is passed the tapped
                    // bean.
                    call.getSelectedString(data);
                }

            }


        });


    }



    /**
     * 定义pop最终点击获取选择的条目的接口
     */
    public interface Pop_itemSelectListener{
        void getSelectedString(PopoItemBean item);
    }


    /**
     * 中间垂直显示
     */
    public void setPopCenterVetical() {
        // The container's top margin is the click view's top in the window plus dp2px(10). For
        // example, a view at y = 200 with dp2px(10) = 30 gives a top margin of 230. The container
        // is as wide as the left column and is centered horizontally.
        int [] loacation = new int[2];
        clickView.getLocationInWindow(loacation);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerview_popwindow_select_first.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        recyclerview_popwindow_select_first.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) relativeLayout_pop_recyclefather.getLayoutParams();
        layoutParams1.width= with ;
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams1.setMargins(0,loacation[1]+ ArshowContextUtil.dp2px(10),0,0);
        relativeLayout_pop_recyclefather.setLayoutParams(layoutParams1);
        showAtLocation(Gravity.CENTER, 0, 0);
    }

    /**
     * New params replace any set in the layout XML. Both lists wrap their content height, and the
     * right list is placed RIGHT_OF the left list by id.
     */
    public void setTwoRecycleWith() {
        if(recyclerview_popwindow_select_second != null && recyclerview_popwindow_select_first != null){
            RelativeLayout.LayoutParams parms01 = new RelativeLayout.LayoutParams(with, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams parms02 = new RelativeLayout.LayoutParams(withSecond, RelativeLayout.LayoutParams.WRAP_CONTENT);
            parms02.addRule(RelativeLayout.RIGHT_OF, recyclerview_popwindow_select_first.getId());
            recyclerview_popwindow_select_first.setLayoutParams(parms01);
            recyclerview_popwindow_select_second.setLayoutParams(parms02);
        }
    }

    /**
     * 从点击控件的水平位置
     */
    public void setPopPosition() {
        setTwoRecycleWith();
        int [] loacation = new int[2];
        clickView.getLocationInWindow(loacation);
        //一级的宽度+二级的宽度=之前的
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(with+withSecond,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(loacation[0],loacation[1],0,0);
        relativeLayout_pop_recyclefather.setLayoutParams(layoutParams1);
        relativeLayout_pop_recyclefather.setBackgroundResource(R.drawable.pop_title_select_bg);
        showAtLocation(Gravity.CENTER, 0, 0);
    }

    /**
     * 从点击控件的水平位置
     */
    public void setPopPosition(int x,int y) {
        setTwoRecycleWith();
        int [] loacation = new int[2];
        clickView.getLocationInWindow(loacation);
        //一级的宽度+二级的宽度=之前的
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(with+withSecond,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Same as setPopPosition(), except x and y are added to the click view's window position.
        layoutParams1.setMargins(loacation[0]+x,loacation[1]+y,0,0);
        relativeLayout_pop_recyclefather.setLayoutParams(layoutParams1);
        relativeLayout_pop_recyclefather.setBackgroundResource(R.drawable.pop_title_select_bg);
        showAtLocation(Gravity.CENTER, 0, 0);
    }





    public void setPopWidthMatchScereen(int x,int y) {
        //宽度计算:
        if(recyclerview_popwindow_select_second != null && recyclerview_popwindow_select_first != null){
            // Each column gets half the screen width in pixels.
            RelativeLayout.LayoutParams parms01 = new RelativeLayout.LayoutParams(ArshowContextUtil.getWidthPixels()/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams parms02 = new RelativeLayout.LayoutParams(ArshowContextUtil.getWidthPixels()/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
            parms02.addRule(RelativeLayout.RIGHT_OF, recyclerview_popwindow_select_first.getId());
            recyclerview_popwindow_select_first.setLayoutParams(parms01);
            recyclerview_popwindow_select_second.setLayoutParams(parms02);
        }

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        int [] loacation = new int[2];
        clickView.getLocationInWindow(loacation);

        // The left margin is the given x alone, while the top margin is the click view's window y
        // plus y.
        layoutParams1.setMargins(x,loacation[1]+y,0,0);
        relativeLayout_pop_recyclefather.setLayoutParams(layoutParams1);


        // The footer's existing params are changed in place, so the BELOW rule takes effect on the
        // next layout pass.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout_foot.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, recyclerview_popwindow_select_first.getId());
        showAtLocation(Gravity.CENTER, 0, 0);
    }





    /**
     * 给第二级添加数据
     */
    public void setSecondDataList(List<PopoItemBean> list, int backResource, Pop_itemSelectListener call) {
        // This overwrites backResource on the caller's beans and replaces the adapter and click
        // listener each time it is called.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setBackResource(backResource);
        }
        listNumRight = list.size();
        recyclerview_popwindow_select_second.setLayoutManager(new LinearLayoutManager(contentView.getContext()));
        adapterSecond = new MyPopForSelectAdapter();
        recyclerview_popwindow_select_second.setAdapter(adapterSecond);
        adapterSecond.refreshData(list);
        adapterSecond.setOnItemClickListener(new OnRecyclerItemListener<PopoItemBean>() {
            @Override
            public void onItemClick(View v, RecyclerView.Adapter adapter, PopoItemBean data) {

                // Right tap: other visible rows get the light background, the callback receives
                // the bean, and notifyDataSetChanged then rebinds every row from its bean state.
                int childCount = recyclerview_popwindow_select_second.getChildCount();

                //1.全部置为非选择状态
                for (int i = 0; i < childCount; i++) {
                    if (v != recyclerview_popwindow_select_second.getChildAt(i)) {
                        recyclerview_popwindow_select_second.getChildAt(i).setBackgroundColor(v.getResources().getColor(R.color.txt_fafafa));
                        MyPopForSelectHolder childViewHolder = (MyPopForSelectHolder) recyclerview_popwindow_select_second.getChildViewHolder(recyclerview_popwindow_select_second.getChildAt(i));
                    }
                }
                if (call != null) {
                    call.getSelectedString(data);
                }

                adapterSecond.notifyDataSetChanged();

            }
        });
    }



    public void dismiss() {
        // Closes the popup. The global layout listener added in showAtLocation is not removed
        // here.
        popupWindow.dismiss();
    }

    /**
     * Replaces the right data and updates listNumRight, so the next onGlobalLayout sizes the right
     * list for the new count.
     */
    public void refreshRightState(List<PopoItemBean> list) {
        // Unlike setSecondDataList, this keeps the existing adapter and click listener and does
        // not set backResource on the beans.
        listNumRight = list.size();
        adapterSecond.refreshData(list);
    }

    public List<PopoItemBean> getLeftList() {
        // The returned beans carry the select flags changed by left-row taps.
        return adapter.getDatas();
    }

    public int getLeftPosition() {
        return position_left;
    }
}
