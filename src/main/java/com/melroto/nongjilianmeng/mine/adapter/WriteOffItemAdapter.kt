/*
 * Fills an item_my_order_item row for one ShopOrderListDetailBean inside the write-off list,
 * showing picture, sbp005 and quantity while leaving the price and sbp026 views empty.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.annotation.LayoutRes

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.ShopOrderListDetailBean
import com.melroto.nongjilianmeng.util.ui.ImageLoader

import kotlinx.android.synthetic.main.item_my_order_item.view.*

/**
 * description: 核销列表item适配器
 */
class WriteOffItemAdapter(
        @LayoutRes layoutRes: Int
) : BaseAdapter<ShopOrderListDetailBean>(layoutRes) {

    override fun bindItem(holder: BaseViewHolder, item: ShopOrderListDetailBean) {
        if (item.picaddress1 != null)
            ImageLoader.loadImage(holder.itemView.img_item_my_order_item_picaddress1,item.picaddress1)
        else
            // placeholder drawable when the item has no picture
            holder.itemView.img_item_my_order_item_picaddress1.setImageResource(R.drawable.default_img)
        holder.itemView.tv_item_my_order_item_sbp005.text = item.sbp005
        // sbp009 = 4 shows as x4.
        holder.itemView.tv_item_my_order_item_quantity.text = "x${item.sbp009}"
        // The shared layout has price and sbp026 views that this adapter does not fill, so they
        // are set to empty text on every bind rather than left as they were.
        holder.itemView.tv_item_my_order_item_price.text = ""
        holder.itemView.tv_item_my_order_item_sbp026.text = ""
    }
}
