/*
 * Binds one ShopOrderListBean per row of item_rv_shop_order: head image, nickname, mobile and
 * bracketed payment. It also fills a nested RecyclerView that lists the order's detail entries
 * through a WriteOffItemAdapter on the item_my_order_item layout. Each bind creates a new inner
 * adapter and layout manager.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.ShopOrderListBean
import com.melroto.nongjilianmeng.util.ui.ImageLoader

import kotlinx.android.synthetic.main.item_rv_shop_order.view.*

/**
 * description: 核销列表适配器
 */
class WriteOffAdapter(
        @LayoutRes layoutRes: Int
) : BaseAdapter<ShopOrderListBean>(layoutRes) {

    override fun bindItem(holder: BaseViewHolder, item: ShopOrderListBean) {
        ImageLoader.loadImage(holder.itemView.img_item_write_off,item.HeadImg!!)
        holder.itemView.tv_item_write_off_NickName.text = item.NickName
        holder.itemView.tv_item_write_off_phone.text = item.Mobile
        holder.itemView.tv_item_write_off_Payment.text ="【"+ item.Payment +"】"
        // The nested goods list is filled only when detail is present, and emptied otherwise.
        if (item.detail != null) {
            // nested list of the order's goods
            val itemAdapter =WriteOffItemAdapter(R.layout.item_my_order_item)
            holder.itemView.rv_item_write_off.layoutManager = LinearLayoutManager(holder.rootView.context)
            holder.itemView.rv_item_write_off.adapter = itemAdapter
            // Turning off nested scrolling keeps the inner list from scrolling on its own inside
            // the outer list.
            holder.itemView.rv_item_write_off.isNestedScrollingEnabled = false
            itemAdapter.items = item.detail
        } else {
            // Dropping the adapter removes goods rows left over from an earlier bind of this row.
            holder.itemView.rv_item_write_off.adapter = null
        }
    }

}
