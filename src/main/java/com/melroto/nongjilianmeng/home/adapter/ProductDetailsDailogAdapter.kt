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
    private var recyclerView3: RecyclerView? = null
    private var mData: MutableList<GoodsSpecListBean.Spec> = ArrayList()

    /**
     * -1 means no spec is selected yet, so the first click only marks the new row.
     */
    private var selectedPosition3 = -1
    // 单选，菜单选择
    private fun toggleMultiSelect(holder: BaseViewHolder, position: Int) {
        var itemViewTemp: BaseViewHolder? = null
        if (selectedPosition3 != -1) {
            // Requires setRecyclerView to have been called. Returns null for rows off screen,
            // which are then refreshed through notifyItemChanged.
            itemViewTemp = recyclerView3!!.findViewHolderForLayoutPosition(selectedPosition3) as BaseViewHolder?
            if (itemViewTemp != null) {
                itemViewTemp.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).isSelected = false
            } else {
                notifyItemChanged(selectedPosition3)
            }
            // Clears the old bean flag so a later rebind of that row shows it unselected.
            items[selectedPosition3].isSelected = false
            selectedPosition3 = position
            items[selectedPosition3].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).isSelected = true
        } else {
            selectedPosition3 = position
            items[selectedPosition3].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).isSelected = true
        }
    }

    fun getSelectedSpec(): GoodsSpecListBean.Spec? {
        return selectedSpec
    }

    fun setSelectedSpec(spec: GoodsSpecListBean.Spec) {
        selectedSpec = spec
    }


    fun setRecyclerView(recyclerView: RecyclerView) {
        recyclerView3 = recyclerView
    }

    override fun bindItem(holder: BaseViewHolder, bean: GoodsSpecListBean.Spec) {
        // Selection is shown only through the view's selected state, which is set from the bean on
        // every bind.
        holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).isSelected = bean.isSelected
        holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).text = bean.ProductSpec

        holder.itemView.setOnClickListener {
            toggleMultiSelect(holder, holder.adapterPosition)
            // The listener runs before setSelectedSpec, so getSelectedSpec() inside it still
            // returns the previous spec.
            onItemClick(bean)
            setSelectedSpec(bean)
        }
    }

}
