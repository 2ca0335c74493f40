/*
 * Shows a cart grouped by shop: each row displays a shop name and holds its own nested list of
 * that shop's products, built with a new ShoppingCartItemAdapter on every bind. Clicks on a
 * product's checkbox, delete, minus or plus controls reach this adapter only through four
 * callbacks that the nested adapter relays. One set of handlers registered here therefore serves
 * every shop row. The handlers default to no-ops and may be set before or after rows are bound.
 */
package com.melroto.nongjilianmeng.cart.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.GoodsServerCartBean

class ShoppingCartAdapter(@LayoutRes layoutRes: Int) : BaseAdapter<GoodsServerCartBean>(layoutRes) {

    /**
     * Each handler receives the clicked product, not its shop group, so the shop it belongs to is
     * not passed along.
     */
    private var onCbClick: (GoodsServerCartBean.LstProduct) -> Unit = {}

    fun setOnCbClick(block: (GoodsServerCartBean.LstProduct) -> Unit) {
        onCbClick = block
    }

    fun getOnCbClick(): (GoodsServerCartBean.LstProduct) -> Unit {
        return onCbClick
    }

    private var onDelClick: (GoodsServerCartBean.LstProduct) -> Unit = {}

    fun setOnDelClick(block: (GoodsServerCartBean.LstProduct) -> Unit) {
        onDelClick = block
    }

    fun getOnDelClick(): (GoodsServerCartBean.LstProduct) -> Unit {
        return onDelClick
    }

    private var onJiaClick: (GoodsServerCartBean.LstProduct) -> Unit = {}

    fun setOnJiaClick(block: (GoodsServerCartBean.LstProduct) -> Unit) {
        onJiaClick = block
    }

    fun getOnJiaClick(): (GoodsServerCartBean.LstProduct) -> Unit {
        return onJiaClick
    }

    private var onJianClick: (GoodsServerCartBean.LstProduct) -> Unit = {}

    fun setOnJianClick(block: (GoodsServerCartBean.LstProduct) -> Unit) {
        onJianClick = block
    }

    fun getOnJianClick(): (GoodsServerCartBean.LstProduct) -> Unit {
        return onJianClick
    }


    override fun bindItem(holder: BaseViewHolder, item: GoodsServerCartBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_item_shopping_cart_shopname).apply {
            text = item.shopname
        }
        // A new nested adapter is made on every bind, so a recycled shop row drops the previous
        // shop's adapter and its forwarding callbacks instead of reusing them.
        val adapter = ShoppingCartItemAdapter(R.layout.item_shopping_cart_item)
        adapter.enableListSelection(R.id.cb_item_shopping_cart_item, false)
        holder.itemView.findViewById<RecyclerView>(R.id.rv_item_shopping_cart).apply {
            layoutManager = LinearLayoutManager(holder.rootView.context)
            setAdapter(adapter)
        }
        // The products are given to the nested adapter after it is attached to the RecyclerView,
        // and are the shop's own lstProduct list.
        adapter.items = item.lstProduct
        // Forward the item callbacks of the nested product list to this adapter's callbacks
        adapter.setOnCbClick {
            // getOnCbClick() is read when the click happens, not at bind time, so a handler
            // replaced after binding still receives the click.
            getOnCbClick().invoke(it)
        }
        adapter.setOnJianClick {
            getOnJianClick().invoke(it)
        }
        adapter.setOnJiaClick {
            getOnJiaClick().invoke(it)
        }
        adapter.setOnDelClick {
            getOnDelClick().invoke(it)
        }
    }

}
