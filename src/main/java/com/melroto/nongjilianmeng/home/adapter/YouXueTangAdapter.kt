/*
 * Shows CourseDataBean rows as single-choice tabs whose text selected state and indicator view
 * follow each item's isSelected flag. A click moves the selection from selectedPosition to the
 * clicked row, updating the items and any visible holders, then passes the item to onItemClick.
 * setRecyclerView must be called before the first click, because the previous row is looked up
 * through it.
 */
package com.melroto.nongjilianmeng.home.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.CourseDataBean
import kotlinx.android.synthetic.main.item_you_xue_tang.view.*

//有学堂适配器

class YouXueTangAdapter (@LayoutRes layoutResId: Int) : BaseAdapter<CourseDataBean>(layoutResId) {
    // Starts at 0, so the first click clears item 0 as the previous selection.
    private var selectedPosition = 0

    // Visible state is rebuilt from item.isSelected on each bind, so the click path must also
    // write the flag into items.
    override fun bindItem(helper: BaseViewHolder, item: CourseDataBean) {
        helper.itemView.tv_item_you_xue_tang_course.text = item.course
        helper.itemView.tv_item_you_xue_tang_course.isSelected = item.isSelected
        if (item.isSelected) {
            helper.itemView.view_item_you_xue_tang_course.visibility = View.VISIBLE
        } else {
            helper.itemView.view_item_you_xue_tang_course.visibility = View.GONE
        }
        helper.itemView.setOnClickListener {
            toggleMultiSelect(helper, helper.adapterPosition)
            onItemClick(item)
        }
    }

    //取消上一个选中项，选中当前项
    private fun toggleMultiSelect(holder: BaseViewHolder, position: Int) {
        if (selectedPosition != -1) {
            // If the previous row is off screen no holder is found, and notifyItemChanged makes it
            // rebind later from its cleared flag.
            val previousHolder:BaseViewHolder?= recyclerView!!.findViewHolderForLayoutPosition(selectedPosition) as BaseViewHolder?
            if (previousHolder != null) {
                previousHolder.itemView.tv_item_you_xue_tang_course.isSelected = false
                previousHolder.itemView.view_item_you_xue_tang_course.visibility = View.GONE
            } else {
                notifyItemChanged(selectedPosition)
            }
            items[selectedPosition].isSelected = false
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.tv_item_you_xue_tang_course.isSelected = true
            holder.itemView.view_item_you_xue_tang_course.visibility = View.VISIBLE
        } else {
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.tv_item_you_xue_tang_course.isSelected = true
            holder.itemView.view_item_you_xue_tang_course.visibility = View.VISIBLE
        }
    }

    private  var recyclerView: RecyclerView? = null

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }
}
