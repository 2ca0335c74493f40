/*
 * Binds a ViewPager to a list of ImageViews and builds one dot ImageView per image in dotsLayout.
 * Page changes, setViews and setDotResources all end in refreshDots, which gives the dot at
 * currentItem the selected drawable and every other dot the normal one. Because both setters
 * refresh, they may be called in either order. Clicks report the image's index through whichever
 * listener is set at the moment of the click, so setItemOnClick may also come after setViews.
 */
package com.melroto.nongjilianmeng.util.ui

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * 描述：图片轮播，viewPager显示图片，dotsLayout里每张图一个圆点指示当前页
 */
class SlideImage(
    private val viewPager: ViewPager,
    private val context: Context?,
    private val dotsLayout: LinearLayout
) {
    private var views: List<ImageView> = emptyList()
    /**
     * Index i here corresponds to page i, which is what refreshDots relies on.
     */
    private val dots = ArrayList<ImageView>()
    /**
     * Here and on the next field, 0 means no drawable has been set yet.
     */
    @DrawableRes
    private var selectedDot = 0
    @DrawableRes
    private var normalDot = 0
    private var listener: OnItemClickListener? = null

    init {
        // Registered once in the constructor, so it keeps working after setViews replaces the
        // adapter.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                refreshDots()
            }
        })
    }

    /** 设置轮播图，按列表顺序显示并从第一张开始 */
    fun setViews(views: List<ImageView>) {
        this.views = views
        // Each lambda captures its own index, and it reads listener only when the image is
        // clicked.
        views.forEachIndexed { index, view ->
            view.setOnClickListener { listener?.onItemClick(index) }
        }
        viewPager.adapter = SlideAdapter(views)
        viewPager.currentItem = 0

        // The old dots are removed before new ones are built, so repeated setViews calls do not
        // pile up dots.
        dots.clear()
        dotsLayout.removeAllViews()
        views.forEach { _ ->
            val dot = ImageView(context ?: dotsLayout.context)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // setMargins takes pixels, so the gap does not scale with screen density.
            params.setMargins(8, 0, 8, 0)
            dotsLayout.addView(dot, params)
            dots.add(dot)
        }
        refreshDots()
    }

    /** 圆点图片：当前页、其它页 */
    fun setDotResources(@DrawableRes selected: Int, @DrawableRes normal: Int) {
        selectedDot = selected
        normalDot = normal
        refreshDots()
    }

    fun setItemOnClick(listener: OnItemClickListener) {
        this.listener = listener
    }

    private fun refreshDots() {
        val current = viewPager.currentItem
        dots.forEachIndexed { index, dot ->
            val res = if (index == current) selectedDot else normalDot
            // A resource of 0 is skipped, so that dot keeps whatever image it had before.
            if (res != 0) dot.setImageResource(res)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Pages are the caller's own ImageView instances, and each view can have only one parent.
     * destroyItem detaches a view so that instantiateItem can add it again later; an empty list
     * gives zero pages and no dots.
     */
    private class SlideAdapter(private val views: List<ImageView>) : PagerAdapter() {
        override fun getCount(): Int = views.size

        /**
         * Each page's key object is its view, so the identity check is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = views[position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
