/*
 * Shows shop classify options as single-choice items. Clicks run toggleMultiSelect, which clears
 * the previously selected row's flag and view, marks the clicked one, and then hands the bean to
 * onItemClick. bindItem restores each row from the bean's isSelected flag.
 */
package com.melroto.nongjilianmeng.home.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.GoodsClassifyListBean

class ShopListClassifynoAdapter(@LayoutRes layoutId: Int) : BaseAdapter<GoodsClassifyListBean>(layoutId) {

    private var mData: MutableList<GoodsClassifyListBean> = ArrayList()

    private var recyclerView: RecyclerView? = null
    /**
     * -1 means nothing is selected; any other value makes the next click read recyclerView with
     * !!, so setRecyclerView must come first.
     */
    private var selectedPosition = -1

    // 单选，菜单选择
    private fun toggleMultiSelect(holder: BaseViewHolder, position: Int) {
        var previousHolder: BaseViewHolder? = null
        if (selectedPosition != -1) {
            previousHolder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition) as BaseViewHolder?
            if (previousHolder != null) {
                previousHolder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = false
            } else {
                // An off-screen previous row is refreshed by a later rebind, which then reads the
                // flag cleared below.
                notifyItemChanged(selectedPosition)
            }

            items[selectedPosition].isSelected = false
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = true
        } else {
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = true
        }
    }

    /**
     * Only the index changes, not any item's isSelected flag. The next click clears
     * items[position], so the value must be -1 or a valid index.
     */
    fun setSelectedPosition(position:Int){
        this.selectedPosition=position
    }


    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun bindItem(holder: BaseViewHolder, bean: GoodsClassifyListBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).text = bean.ClassifyName
        holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = bean.isSelected

        holder.itemView.setOnClickListener {
            toggleMultiSelect(holder, holder.adapterPosition)
            onItemClick(bean)

        }
    }

}
