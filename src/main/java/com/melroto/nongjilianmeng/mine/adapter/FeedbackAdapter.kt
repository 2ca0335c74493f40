/*
 * Keeps a single choice in a list of PaymentModeBean rows. Each tap clears the previous row's flag
 * and highlight, marks the tapped row, then calls onItemClick with that item. The choice is stored
 * twice: as selectedPosition, and as each item's isSelected flag, which bindItem copies back onto
 * the view whenever a row is rebound. setRecyclerView must be called before a second tap, because
 * selectSingle dereferences recyclerView with !! once selectedPosition is set.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.PaymentModeBean

import java.util.ArrayList

/**
 * 意见反馈 Adapter
 */
class FeedbackAdapter(@LayoutRes layoutRes: Int): BaseAdapter<PaymentModeBean>(layoutRes) {
    private var selectedList = ArrayList<PaymentModeBean>()
    /**
     * -1 means no row has been chosen yet, so the first tap takes the else branch and needs no
     * RecyclerView lookup.
     */
    private var selectedPosition = -1
    private var recyclerView: RecyclerView? = null

    // 单选：取消上一个选中项，选中当前项
    private fun selectSingle(holder: BaseViewHolder, position: Int) {
        if (selectedPosition != -1) {
            // This returns null when the previous row has no bound view, for example because it
            // has scrolled off screen.
            val viewHolder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition)
            if (viewHolder != null) {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = false
            } else {
                // The previous row has no bound view, so it is rebound later and bindItem reads its
                // cleared isSelected flag.
                notifyItemChanged(selectedPosition)
            }
            // 取消选中状态
            items[selectedPosition].isSelected = false
            // Tapping the same row again clears and then re-sets the same item, so it stays
            // selected rather than toggling off.
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = true
        } else {
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = true
        }
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun bindItem(holder: BaseViewHolder, item: PaymentModeBean) {
        // 绑定基本数据
        holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).text = item.VarValue
        holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = item.isSelected
        // 设置点击事件
        holder.itemView.setOnClickListener {
            // The position is read at click time from the holder, not captured at bind time,
            // because a recycled holder may show a different row by then.
            selectSingle(holder, holder.adapterPosition)
            onItemClick.invoke(item)
        }
    }
}
