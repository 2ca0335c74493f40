/*
 * Serves a fixed list of prebuilt views as pages. instantiateItem adds the view at a position to
 * the container and returns that same view as the page key, so isViewFromObject only needs an
 * identity check.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

class GuideViewAdapter(private val views: List<View>) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(views[position])
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
