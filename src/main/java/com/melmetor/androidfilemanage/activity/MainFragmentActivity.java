/*
 * Shows two fragment pages in a pager, switched by a two-button radio group at the top, with a
 * back arrow and the back key both closing the screen. getLayoutId names the layout, and
 * initViewAndEvent looks views up by id, so that layout must be inflated before it runs.
 * initViewAndEvent binds the views, builds the page list, attaches the adapter and then wires the
 * tab and back handlers.
 */
package com.melmetor.androidfilemanage.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melmetor.androidfilemanage.adapter.TabPagerAdapter;
import com.melmetor.androidfilemanage.base.baseActivity;
import com.melmetor.androidfilemanage.bean.EventCenter;
import com.melmetor.androidfilemanage.fragment.AllMainFragment;
import com.melmetor.androidfilemanage.fragment.LocalMainFragment;
import com.melmetor.androidfilemanage.view.CustomViewPager;
import com.melmetor.wanchang.R;

import java.util.ArrayList;
import java.util.List;

public class MainFragmentActivity extends baseActivity{
    CustomViewPager main_viewpager;
    RadioGroup main_top_rg;
    ImageView iv_back_left;
    RadioButton top_rg_a,top_rg_b;
    /**
     * The adapter gets this title list, but nothing here adds to it, so it stays empty.
     */
    private List<String> mTitleList = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.activity_main_fragment;
    }

    @Override
    public boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void initViewAndEvent() {
        main_viewpager = findViewById(R.id.main_viewpager);
        main_top_rg = findViewById(R.id.main_top_rg);
        top_rg_a = findViewById(R.id.top_rg_a);
        top_rg_b = findViewById(R.id.top_rg_b);
        iv_back_left = findViewById(R.id.iv_back_left);

        // Insertion order sets the page index: 0 is AllMainFragment and 1 is LocalMainFragment,
        // matching the radio checks below.
        fragments.add(new AllMainFragment());
        fragments.add(new LocalMainFragment());

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), mTitleList, fragments);
        main_viewpager.setAdapter(adapter);
        main_top_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps top_rg_a to page 0 and top_rg_b to page 1; any other checked id leaves the
                // page unchanged.
                if(checkedId == top_rg_a.getId()){
                    main_viewpager.setCurrentItem(0);
                }else if(checkedId == top_rg_b.getId()){
                    main_viewpager.setCurrentItem(1);
                }
            }
        });
        // Opens on page 1, LocalMainFragment; nothing here updates the radio group to match this
        // or later swipes.
        main_viewpager.setCurrentItem(1);
        iv_back_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onEventComming(EventCenter eventCenter) {

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes the activity at once, the same as the back arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
