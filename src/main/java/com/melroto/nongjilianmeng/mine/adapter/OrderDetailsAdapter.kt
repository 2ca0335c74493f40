/*
 * Fills the same item_my_order_item row as the order list, but from an
 * OrderByMemberDetailBean.Goodslist, which uses productimg and the upper-case SBP005, SBP009,
 * SBP010 and SBP026. Every view is written in both branches, so a row that is bound again shows
 * only the current goods entry.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.annotation.LayoutRes

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.OrderByMemberDetailBean
import com.melroto.nongjilianmeng.util.ui.ImageLoader

import kotlinx.android.synthetic.main.item_my_order_item.view.*

/**
 * description: 订单详情页item适配器
 */
class OrderDetailsAdapter(
        @LayoutRes layoutRes: Int
) : BaseAdapter<OrderByMemberDetailBean.Goodslist>(layoutRes) {

    override fun bindItem(holder: BaseViewHolder, item: OrderByMemberDetailBean.Goodslist) {
        if (item.productimg != null)
            ImageLoader.loadImage(holder.itemView.img_item_my_order_item_picaddress1,item.productimg)
        else
            // placeholder drawable when the item has no picture
            holder.itemView.img_item_my_order_item_picaddress1.setImageResource(R.drawable.default_img)

        holder.itemView.tv_item_my_order_item_sbp005.text = item.SBP005
        // SBP009 = 2 and SBP010 = 8 show as x2 and ￥8, because the values go into string templates
        // unchanged.
        holder.itemView.tv_item_my_order_item_quantity.text = "x${item.SBP009}"
        holder.itemView.tv_item_my_order_item_price.text = "￥${item.SBP010}"
        // With SBP026 = 红色 the text reads 规格：红色, and a null value empties it.
        if(item.SBP026!=null)
         holder.itemView.tv_item_my_order_item_sbp026.text="规格："+item.SBP026
        else
            holder.itemView.tv_item_my_order_item_sbp026.text=""
    }
}
