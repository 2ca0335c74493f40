/*
 * Shows product categories as fixed-width tabs where one is highlighted at a time. bindItem sizes
 * each cell, paints it from the bean's isSelected flag and installs a click handler. The handler
 * runs toggleMultiSelect, which moves the selection by updating both the flags in items and any
 * visible views, and then reports the bean through onItemClick. setRecyclerView must be called
 * before the first click, because clearing the previous selection looks up its holder in that
 * RecyclerView.
 */
package com.melroto.nongjilianmeng.home.adapter

import android.graphics.Color
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.GoodsClassifyListBean
import com.melroto.nongjilianmeng.util.ui.ScreenUtil

class ProductClassifAdapter(@LayoutRes layoutId: Int) : BaseAdapter<GoodsClassifyListBean>(layoutId) {

    private var recyclerView: RecyclerView? = null
    /**
     * Starts at 0, so the first click clears item 0's flag and view before selecting the clicked
     * row; -1 would mean no selection.
     */
    private var selectedPosition = 0

    // 单选，菜单选择
    private fun toggleMultiSelect(holder: BaseViewHolder, position: Int) {
        var previousHolder: BaseViewHolder? = null
        if (selectedPosition != -1) {
            // If the previous row is on screen its views are reset now; otherwise
            // notifyItemChanged makes it rebind later, by which time its flag below is already
            // false.
            previousHolder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition) as BaseViewHolder?
            if (previousHolder != null) {
                previousHolder.itemView.findViewById<TextView>(R.id.tv_item_product_classif).isSelected = false
                previousHolder.itemView.findViewById<TextView>(R.id.tv_item_product_classif).setBackgroundColor(Color.WHITE)
            } else {
                notifyItemChanged(selectedPosition)
            }
            items[selectedPosition].isSelected = false
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_product_classif).isSelected = true
            // selected item background drawable
            holder.itemView.findViewById<TextView>(R.id.tv_item_product_classif).setBackgroundResource(R.drawable.bg_classify_selected)
        } else {
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_product_classif).isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_product_classif).setBackgroundResource(R.drawable.bg_classify_selected)
        }
    }


    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun bindItem(holder: BaseViewHolder, bean: GoodsClassifyListBean) {
        val layoutParams: ViewGroup.LayoutParams = holder.itemView.findViewById<LinearLayout>(R.id.lin_item_product_classif).layoutParams
        // Division binds first: on a screen 1080 px wide the cell is 1080 / 4 - 60 = 210 px.
        layoutParams.width = ScreenUtil.getScreenWidth(holder.itemView.context) / 4-60
        holder.itemView.findViewById<LinearLayout>(R.id.lin_item_product_classif).layoutParams = layoutParams


        holder.itemView.findViewById<TextView>(R.id.tv_item_product_classif).text = bean.ClassifyName
        holder.itemView.findViewById<TextView>(R.id.tv_item_product_classif).isSelected = bean.isSelected
        // Both branches are needed because holders are recycled and may still carry the other
        // state.
        if (bean.isSelected) {
            holder.itemView.findViewById<TextView>(R.id.tv_item_product_classif).setBackgroundResource(R.drawable.bg_classify_selected)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_item_product_classif).setBackgroundColor(Color.WHITE)
        }


        holder.itemView.setOnClickListener {
            // Selection is updated before onItemClick, so the callback already sees the new
            // isSelected flags.
            toggleMultiSelect(holder, holder.adapterPosition)
            onItemClick(bean)
        }
    }

}
