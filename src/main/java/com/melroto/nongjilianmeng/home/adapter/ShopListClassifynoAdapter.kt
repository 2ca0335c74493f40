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

    private var recyclerView4: RecyclerView? = null
    /**
     * -1 means nothing is selected. The first click then skips clearing any old row.
     */
    private var selectedPosition4 = -1

    // 单选，菜单选择
    private fun toggleMultiSelect(holder: BaseViewHolder, position: Int) {
        var itemViewTemp: BaseViewHolder? = null
        if (selectedPosition4 != -1) {
            // Needs setRecyclerView before a click. A null result means the old row is off screen,
            // and it is rebound instead.
            itemViewTemp = recyclerView4!!.findViewHolderForLayoutPosition(selectedPosition4) as BaseViewHolder?
            if (itemViewTemp != null) {
                itemViewTemp.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = false
            } else {
                notifyItemChanged(selectedPosition4)
            }

            // The bean flag is cleared before the index moves, so the old row redraws unselected
            // when rebound.
            items[selectedPosition4].isSelected = false
            selectedPosition4 = position
            items[selectedPosition4].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = true
        } else {
            selectedPosition4 = position
            items[selectedPosition4].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = true
        }
    }

    fun setSelectedPosition(position:Int){
        // Only moves the index and leaves every bean's isSelected untouched. The next click clears
        // the flag at this index, so it must be -1 or a valid item position.
        this.selectedPosition4=position
    }


    fun setRecyclerView(recyclerView: RecyclerView) {
        recyclerView4 = recyclerView
    }

    override fun bindItem(holder: BaseViewHolder, bean: GoodsClassifyListBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).text = bean.ClassifyName
        holder.itemView.findViewById<TextView>(R.id.tv_item_popwin_classif).isSelected = bean.isSelected

        holder.itemView.setOnClickListener {
            // Uses the position at click time rather than at bind time, since rows may have moved.
            toggleMultiSelect(holder, holder.adapterPosition)
            onItemClick(bean)

        }
    }

}
