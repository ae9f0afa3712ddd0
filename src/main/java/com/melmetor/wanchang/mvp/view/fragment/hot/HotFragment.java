/*
 * Builds a two-tab pager of list pages under a title bar. onInitViewNew finds the pager and tab
 * strip, then initTabTitleData turns the fixed title array into tab beans. initFragment then
 * creates one HotInformationFragment per tab with its list URL and detail-screen title, wires them
 * into the pager adapter and links the tab strip to it. Both steps check their lists for null
 * first, so each list is built only once per fragment instance. StoreTabSelectedListener keeps
 * each tab's custom view in step with the selection while still switching pages.
 */
package com.melmetor.wanchang.mvp.view.fragment.hot;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melmetor.wanchang.R;
import com.melmetor.wanchang.constants.ConstantUrl;
import com.melmetor.wanchang.mvp.beans.TabTitlebean;
import com.melmetor.wanchang.mvp.view.adapter.information.HotFragmentAdapter;
import com.melmetor.wanchang.mvp.view.fragment.base.BaseFragment;
import com.melmetor.wanchang.mvp.view.fragment.base.TitleFragment;
import com.melmetor.wanchang.mvp.view.fragment.information.HotInformationFragment;

import java.util.ArrayList;
import java.util.List;

public class HotFragment extends TitleFragment
{

    private ViewPager mVp_hot;
    private TabLayout mTl_hot;
    /**
     * Their order fixes the tab order and the cases in initFragment: index 0 gets the information
     * list URL and index 1 the case list URL.
     */
    private String[] categoryTitle = new String[]{"热门资讯","热门案例"};
    private List<TabTitlebean> mList;
    private List<BaseFragment> fragmentList;

    @Override
    protected void onInitViewNew(View view)
    {
        mTitleView.setTitle("热门资讯");
        mTitleView.setBackVisibility(View.GONE);
        mVp_hot = (ViewPager) findViewById(R.id.vp_hot);
        mTl_hot = (TabLayout) findViewById(R.id.tl_hot);
        initTabTitleData();
    }

    private void initTabTitleData()
    {
        if (mList == null)
        {
            mList = new ArrayList<>();
            for (int i = 0; i < categoryTitle.length; i++)
            {

                TabTitlebean tabTitlebean = new TabTitlebean();
                // The tab id is the index as text, so "0" and "1".
                tabTitlebean.setId(i+"");
                tabTitlebean.setTitle(categoryTitle[i]);
                mList.add(tabTitlebean);
            }
        }
        initFragment(mList);
    }

    private void initFragment(List<TabTitlebean> titleList)
    {
        if (fragmentList == null)
        {
            fragmentList = new ArrayList<>();
            ArrayList<String> titles = new ArrayList<>();
            BaseFragment baseFragment;
            HotInformationFragment informationFragment;
            for (int i = 0; i < titleList.size(); i++)
            {
                switch (i)
                {
                    case 0:
                        baseFragment = new HotInformationFragment();
                        informationFragment = ((HotInformationFragment) baseFragment);
                        informationFragment.setUrl(ConstantUrl.HotInformationListURl);
                        informationFragment.setDetailsTitle("资讯详情");
                        break;
                    case 1:
                        baseFragment = new HotInformationFragment();
                        informationFragment = ((HotInformationFragment) baseFragment);
                        informationFragment.setUrl(ConstantUrl.HotCaseListURl);
                        informationFragment.setDetailsTitle("案例详情");
                        break;
                    default:
                        baseFragment = new HotInformationFragment();
                        break;
                }
                fragmentList.add(baseFragment);
                titles.add(titleList.get(i).getTitle());
            }
            HotFragmentAdapter hotFragmentAdapter = new HotFragmentAdapter(getChildFragmentManager(), fragmentList);
            hotFragmentAdapter.setPageTitle(titles);
            // One less than the page count keeps every other page alive; with two titles the limit
            // is 1.
            mVp_hot.setOffscreenPageLimit(titles.size() - 1);
            mVp_hot.setAdapter(hotFragmentAdapter);
            // setupWithViewPager creates the tabs from the adapter's page titles, so the custom
            // views below can only be applied after it.
            mTl_hot.setupWithViewPager(mVp_hot);
            for (int i = 0; i < hotFragmentAdapter.getCount(); i++)
            {
                TabLayout.Tab tab = mTl_hot.getTabAt(i);
                tab.setCustomView(R.layout.layout_hot_tab);
                // The selection listener is attached only after this loop, so the first tab's
                // selected text and bottom indicator are set by hand here.
                if (i == 0)
                {
                    View view = tab.getCustomView();
                    view.findViewById(android.R.id.text1).setSelected(true);
                    view.findViewById(R.id.iv_hot_tab_bottom).setVisibility(View.VISIBLE);

                }

            }
            // Replaces the tab listener with one that also updates the custom view. It calls
            // super, so taps still move the pager.
            mTl_hot.setOnTabSelectedListener(new StoreTabSelectedListener(mVp_hot));
        }
    }



    /**
     * On select it marks the text selected and shows the bottom indicator before the pager
     * switches; on unselect it reverses both. Every tab must carry the layout_hot_tab custom view,
     * or getCustomView returns null.
     */
    public static class StoreTabSelectedListener extends TabLayout.ViewPagerOnTabSelectedListener
    {

        public StoreTabSelectedListener(ViewPager viewPager)
        {
            super(viewPager);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            View view = tab.getCustomView();
            view.findViewById(android.R.id.text1).setSelected(true);
            view.findViewById(R.id.iv_hot_tab_bottom).setVisibility(View.VISIBLE);
            super.onTabSelected(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {
            super.onTabUnselected(tab);
            View view = tab.getCustomView();
            view.findViewById(android.R.id.text1).setSelected(false);
            view.findViewById(R.id.iv_hot_tab_bottom).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onInitData()
    {

    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.fragment_hot;
    }
}
