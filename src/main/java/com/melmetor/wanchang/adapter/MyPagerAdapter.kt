/*
 * Hands a fixed list of fragments to a ViewPager and reads each page's title from a parallel list
 * at the same position.
 */
package com.melmetor.wanchang.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import java.util.ArrayList

class MyPagerAdapter(fm: FragmentManager, val fragments: List<Fragment>, val titles: List<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    /**
     * The page count comes from fragments alone, so titles must be at least as long or
     * getPageTitle throws for the extra positions.
     */
    override fun getCount(): Int {
        return fragments.size
    }
}
