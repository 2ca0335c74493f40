/*
 * Lists product specifications in a dialog and lets the user pick one. Each click goes through
 * toggleMultiSelect, which moves the single selection by clearing the old row's flag and view and
 * setting the new one. The click then passes the bean to onItemClick and stores it as
 * selectedSpec, which getSelectedSpec returns. The selection is shown only through the TextView's
 * selected state.
 */
package com.melroto.nongjilianmeng.home.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.GoodsSpecListBean

class ProductDetailsDailogAdapter(@LayoutRes layoutId: Int) : BaseAdapter<GoodsSpecListBean.Spec>(layoutId) {

    private var selectedSpec: GoodsSpecListBean.Spec? = null
    private var recyclerView: RecyclerView? = null
    private var mData: MutableList<GoodsSpecListBean.Spec> = ArrayList()

    /**
     * -1 means nothing has been picked yet, so the first click takes the else branch, which needs
     * no RecyclerView.
     */
    private var selectedPosition = -1
    // 单选，菜单选择
    private fun toggleMultiSelect(holder: BaseViewHolder, position: Int) {
        var previousHolder: BaseViewHolder? = null
        if (selectedPosition != -1) {
            // Later clicks need setRecyclerView to have been called, since recyclerView is read
            // with !!.
            previousHolder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition) as BaseViewHolder?
            if (previousHolder != null) {
                previousHolder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).isSelected = false
            } else {
                notifyItemChanged(selectedPosition)
            }
            items[selectedPosition].isSelected = false
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).isSelected = true
        } else {
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).isSelected = true
        }
    }

    /**
     * Returns null until a row has been clicked or setSelectedSpec has been called.
     */
    fun getSelectedSpec(): GoodsSpecListBean.Spec? {
        return selectedSpec
    }

    fun setSelectedSpec(spec: GoodsSpecListBean.Spec) {
        selectedSpec = spec
    }


    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun bindItem(holder: BaseViewHolder, bean: GoodsSpecListBean.Spec) {
        // Restoring isSelected from the bean keeps recycled holders from showing a stale
        // selection.
        holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).isSelected = bean.isSelected
        holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).text = bean.ProductSpec

        holder.itemView.setOnClickListener {
            toggleMultiSelect(holder, holder.adapterPosition)
            onItemClick(bean)
            setSelectedSpec(bean)
        }
    }

}
