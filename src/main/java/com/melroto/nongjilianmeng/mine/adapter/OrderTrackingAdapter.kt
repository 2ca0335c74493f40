/*
 * Shows one KdOrderTracesBean.Trace as a row of item_order_tracking, with its AcceptStation text
 * and AcceptTime text and the row's extra view forced visible.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.annotation.LayoutRes
import android.view.View

import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.KdOrderTracesBean

import kotlinx.android.synthetic.main.item_order_tracking.view.*

/**
 * description: 订单追踪item适配器
 */
class OrderTrackingAdapter(
        @LayoutRes layoutRes: Int
) : BaseAdapter<KdOrderTracesBean.Trace>(layoutRes) {

    override fun bindItem(holder: BaseViewHolder, item: KdOrderTracesBean.Trace) {
        holder.itemView.tv_item_order_tracking_AcceptStation.text = item.AcceptStation
        holder.itemView.tv_item_order_tracking_AcceptTime.text = item.AcceptTime
        // Visibility is reset to VISIBLE on each bind, so any state the view held from a previous
        // bind is overridden.
        holder.itemView.view_item_order_tracking.visibility= View.VISIBLE
    }

}
