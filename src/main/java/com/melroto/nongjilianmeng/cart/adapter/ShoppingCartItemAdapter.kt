/*
 * Binds one cart product row: image, name, price, spec and quantity, plus a checkbox, a delete
 * icon and minus and plus controls. The row's controls change nothing themselves. Each click
 * passes the bound product to one of four handlers, which default to no-ops and are set by the
 * shop-level adapter that creates this one. The quantity shown therefore changes only when the row
 * is bound again with updated data.
 */
package com.melroto.nongjilianmeng.cart.adapter

import android.support.annotation.LayoutRes
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.GoodsServerCartBean
import com.melroto.nongjilianmeng.util.ui.loadImage

class ShoppingCartItemAdapter(@LayoutRes layoutRes: Int) : BaseAdapter<GoodsServerCartBean.LstProduct>(layoutRes) {

    /**
     * Checkbox handler. It is attached with setOnClickListener, so it runs on user taps but not
     * when the checked state is changed in code.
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

    override fun bindItem(holder: BaseViewHolder, item: GoodsServerCartBean.LstProduct) {
        // With no image URL the default picture replaces a recycled row's old one.
        holder.itemView.findViewById<ImageView>(R.id.img_item_shopping_cart_item_productimg).loadImage(item.productimg)
        // Listeners are set again on every bind, and each lambda captures item rather than a
        // position. A recycled row therefore reports the product it now shows, not the one it
        // showed before.
        holder.itemView.findViewById<CheckBox>(R.id.cb_item_shopping_cart_item).setOnClickListener {
            getOnCbClick().invoke(item)
        }

        holder.itemView.findViewById<TextView>(R.id.tv_item_shopping_cart_item_productname).apply {
            text = item.productname
        }
        holder.itemView.findViewById<TextView>(R.id.tv_item_shopping_cart_item_price).apply {
            // The price is shown as retailprice with a ￥ prefix and no formatting, so a value of
            // 12.5 appears as ￥12.5.
            text = "￥${item.retailprice}"
        }
        holder.itemView.findViewById<TextView>(R.id.tv_item_shopping_cart_item_productspec).apply {
            text = item.productspec
        }
        holder.itemView.findViewById<TextView>(R.id.tv_item_shopping_cart_item_quantity).apply {
            // The number shown comes straight from the bean; minus and plus below do not change it
            // here.
            text = item.quantity.toString()
        }
        holder.itemView.findViewById<ImageView>(R.id.img_item_shopping_cart_item_del).setOnClickListener {
            getOnDelClick().invoke(item)
        }
        // Minus sends the product unchanged and checks no lower bound, so keeping the quantity at
        // or above any minimum is up to the handler.
        holder.itemView.findViewById<TextView>(R.id.tv_item_shopping_cart_item_jian).setOnClickListener {
            getOnJianClick().invoke(item)
        }
        // Plus likewise checks no upper limit before calling the handler.
        holder.itemView.findViewById<TextView>(R.id.tv_item_shopping_cart_item_jia).apply {
            setOnClickListener {
                getOnJiaClick().invoke(item)
            }
        }
    }

}
