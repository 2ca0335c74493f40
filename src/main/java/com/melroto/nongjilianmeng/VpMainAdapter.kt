/*
 * Feeds a fixed list of prebuilt fragments to a ViewPager: the page count is the list size, and
 * page i is fragments[i], the same instance every time.
 */
package com.melroto.nongjilianmeng

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * 主界面的ViewPager适配器
 */
class VpMainAdapter(manager: FragmentManager, private var fragments: List<Fragment>) : FragmentPagerAdapter(manager) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
