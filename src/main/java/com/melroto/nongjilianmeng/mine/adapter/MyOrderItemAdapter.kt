/*
 * Fills one row of the item_my_order_item layout from a MallOrderListBean.Detail: picture, sbp005,
 * quantity, price and an optional sbp026 line. Both branches of each null check write to their
 * view, so a row that is bound again keeps nothing from its earlier entry.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.annotation.LayoutRes

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.MallOrderListBean
import com.melroto.nongjilianmeng.util.ui.ImageLoader

import kotlinx.android.synthetic.main.item_my_order_item.view.*

/**
 * description: 我的订单item里小列表适配器
 */
class MyOrderItemAdapter(
        @LayoutRes layoutRes: Int
) : BaseAdapter<MallOrderListBean.Detail>(layoutRes) {

    override fun bindItem(holder: BaseViewHolder, item: MallOrderListBean.Detail) {
        if (item.picaddress1 != null)
            ImageLoader.loadImage(holder.itemView.img_item_my_order_item_picaddress1,item.picaddress1)
        else
            // placeholder drawable when the item has no picture
            holder.itemView.img_item_my_order_item_picaddress1.setImageResource(R.drawable.default_img)
        holder.itemView.tv_item_my_order_item_sbp005.text = item.sbp005
        // Quantity and price are shown with prefixes, so sbp009 = 3 and sbp010 = 12.5 give x3 and
        // ￥12.5.
        holder.itemView.tv_item_my_order_item_quantity.text = "x${item.sbp009}"
        holder.itemView.tv_item_my_order_item_price.text = "￥${item.sbp010}"
        // A null sbp026 blanks the text rather than showing the 规格： label alone.
        if(item.sbp026!=null)
          holder.itemView.tv_item_my_order_item_sbp026.text="规格："+item.sbp026
        else
            holder.itemView.tv_item_my_order_item_sbp026.text=""
    }
}
