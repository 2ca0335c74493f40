/*
 * Binds each ShopListBean to a store row: logo when one is present, shop name, distance with a km
 * suffix, and a star view whose count is bucketed from upnum.
 */
package com.melroto.nongjilianmeng.home.adapter

import android.support.annotation.LayoutRes
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.common.formatDecimal
import com.melroto.nongjilianmeng.model.ShopListBean
import com.melroto.nongjilianmeng.util.ui.loadImage
import kotlinx.android.synthetic.main.item_store.view.*

//门店适配器

class StoreAdapter(@LayoutRes layoutResId: Int) : BaseAdapter<ShopListBean>(layoutResId) {


    override fun bindItem(helper: BaseViewHolder, item: ShopListBean) {
        if (item.logourl != null) {
            helper.itemView.img_item_store_logourl.loadImage(item.logourl, shape = "CircularBead")
        }
        helper.itemView.tv_item_store_shopName.text = item.shopname
        helper.itemView.tv_item_store_distance.text = item.distance!!.formatDecimal() + "km"
        // upnum is mapped to stars in steps of 20: 0 gives 0, 45 falls in 41..60 and gives 3, and
        // anything above 80 gives 5.
        val starCount = when (item.upnum) {
            0 -> 0
            in 1..20 -> 1
            in 21..40 -> 2
            in 41..60 -> 3
            in 61..80 -> 4
            else -> 5
        }
        helper.itemView.starview_item_store.setIntercept(true)
        helper.itemView.starview_item_store.setStar_num(starCount)

    }
}
