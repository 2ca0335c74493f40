/*
 * Binds one order per row of a RecyclerView list: bindItem writes the order's text fields, fills a
 * nested list of its detail items through MyOrderItemAdapter, and shows or hides status views and
 * buttons according to potype. Clicks pass the row's whole MallOrderListBean to one of six
 * callback properties, which the owning screen assigns. Each listener reads its property when the
 * click happens, not when the row is bound, so a callback assigned after binding still fires.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.MallOrderListBean

/**
 * layoutRes is the row layout handed to BaseAdapter; it must contain every view id looked up in
 * bindItem, or findViewById returns null and setting a property on it throws a
 * NullPointerException.
 */
class MyOrderAdapter(@LayoutRes layoutRes: Int) : BaseAdapter<MallOrderListBean>(layoutRes) {

    /**
     * Each callback starts as an empty lambda, so a click on a button whose callback was never
     * assigned does nothing.
     */
    var onPJClick: (MallOrderListBean) -> Unit = {}
    var onWLClick: (MallOrderListBean) -> Unit = {}
    var onitemItemClick: (MallOrderListBean) -> Unit = {}
    var onQRCodeClick: (MallOrderListBean) -> Unit = {}
    /**
     * onQRSHClick fires for one button whose label bindItem changes by status, so the same
     * callback is used for 确认收货 and for 删除订单; the order's potype tells them apart.
     */
    var onQRSHClick: (MallOrderListBean) -> Unit = {}
    /**
     * onQFKClick is attached to its button only when an order in the 待付款 state is bound.
     */
    var onQFKClick: (MallOrderListBean) -> Unit = {}
    /**
     * Every view is found again with findViewById on each bind; no view references are cached in
     * the holder.
     */
    override fun bindItem(holder: BaseViewHolder, bean: MallOrderListBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_shopname).text = bean.shopname
        // A string template turns a null sb029 into the text "null", and a null udf04 below
        // becomes "[null]".
        holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_sb029).text = "${bean.sb029}"
        holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_sb002).text = "订单编号：${bean.sb002}"
        holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_sb003).text = bean.sb003
        holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_udf04).text = "[${bean.udf04}]"
        // A null detail empties the nested list, so a recycled row shows none of the previous
        // order's goods.
        if (bean.detail != null) {
            // layout resource for the detail rows
            val adapter = MyOrderItemAdapter(R.layout.item_my_order_item)
            // A new item adapter and layout manager are created on every bind and replace whatever
            // the recycled row held.
            holder.itemView.findViewById<RecyclerView>(R.id.rv_item_my_order)
                    .layoutManager = LinearLayoutManager(holder.rootView.context)
            holder.itemView.findViewById<RecyclerView>(R.id.rv_item_my_order).adapter = adapter
            holder.itemView.findViewById<RecyclerView>(R.id.rv_item_my_order).isNestedScrollingEnabled = false
            // filterNotNull drops null entries: a detail list of three with one null shows two
            // rows.
            adapter.items = bean.detail.filterNotNull()
            // A tap on any detail row reports the parent order, not the tapped detail item.
            adapter.onItemClick = {
                onitemItemClick.invoke(bean)
            }
        } else {
            holder.itemView.findViewById<RecyclerView>(R.id.rv_item_my_order).adapter = null
        }
        // Listeners are set again on every bind, so a recycled row reports its current order
        // rather than the one it showed before.
        holder.itemView.findViewById<Button>(R.id.tv_item_my_order_qrcode).setOnClickListener{
            onQRCodeClick.invoke(bean)
        }
        holder.itemView.findViewById<Button>(R.id.btn_item_my_order_pj).setOnClickListener {
            onPJClick.invoke(bean)
        }
        holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qrsh).setOnClickListener{
            onQRSHClick.invoke(bean)
        }
        if (bean.potype != null) {
            // when compares potype with equals against these exact status strings; any other text
            // goes to the else branch.
            when(bean.potype){
                "待处理"->{
                    holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_potype).text = bean.potype
                    holder.itemView.findViewById<LinearLayout>(R.id.lin_item_my_order_type).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.lin_item_my_order_trackingno).visibility = View.GONE
                    //待参考显示
                    holder.itemView.findViewById<Button>(R.id.tv_item_my_order_qrcode).visibility = View.VISIBLE
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qrsh).visibility = View.GONE
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qfk).visibility = View.GONE
                }
                "待收货"->{
                    holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_potype).text = bean.potype
                    holder.itemView.findViewById<LinearLayout>(R.id.lin_item_my_order_type).visibility = View.VISIBLE
                    //物流显示
                    holder.itemView.findViewById<LinearLayout>(R.id.lin_item_my_order_trackingno).visibility = View.VISIBLE
                    holder.itemView.findViewById<Button>(R.id.tv_item_my_order_qrcode).visibility = View.GONE
                    // One button is relabelled by status: 确认收货 here, 删除订单 for 待付款 and 已完成.
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qrsh).visibility = View.VISIBLE
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qfk).visibility = View.GONE
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qrsh).text = "确认收货"
                }
                "待付款"->{
                    holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_potype).text = bean.potype
                    holder.itemView.findViewById<LinearLayout>(R.id.lin_item_my_order_type).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.lin_item_my_order_trackingno).visibility = View.GONE
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qrsh).visibility = View.VISIBLE
                    holder.itemView.findViewById<Button>(R.id.tv_item_my_order_qrcode).visibility = View.GONE
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qrsh).text = "删除订单"
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qfk).visibility = View.VISIBLE
                    // This is the only place the qfk button gets a listener; the branches for the
                    // other statuses hide it.
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qfk).setOnClickListener {
                        onQFKClick.invoke(bean)
                    }
                }
                "已完成"->{
                    holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_potype).text = bean.potype
                    holder.itemView.findViewById<LinearLayout>(R.id.lin_item_my_order_type).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.lin_item_my_order_trackingno).visibility = View.GONE
                    holder.itemView.findViewById<Button>(R.id.tv_item_my_order_qrcode).visibility = View.GONE
                    //订单完成再删除订单
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qrsh).visibility = View.VISIBLE
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qrsh).text = "删除订单"
                    holder.itemView.findViewById<Button>(R.id.btn_item_my_order_qfk).visibility = View.GONE
                }
                else->{
                    holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_potype).text = bean.potype
                    // An unrecognised status still gets its text written, but the
                    // lin_item_my_order_type container and the QR code button are hidden.
                    holder.itemView.findViewById<LinearLayout>(R.id.lin_item_my_order_type).visibility = View.GONE
                    holder.itemView.findViewById<Button>(R.id.tv_item_my_order_qrcode).visibility = View.GONE
                }
            }
        } else {
            // A null potype hides the status container and clears its text, so a recycled row does
            // not keep the previous order's status.
            holder.itemView.findViewById<LinearLayout>(R.id.lin_item_my_order_type).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_potype).text = ""
        }
    }

    fun setWlClick(listener: (MallOrderListBean) -> Unit) {

    }
}
