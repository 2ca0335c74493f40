/*
 * Binds each product line of a GoodsServerCartBean to a submit-order row, showing image, name,
 * price, spec and quantity.
 */
package com.melroto.nongjilianmeng.home.adapter

import android.support.annotation.LayoutRes
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.GoodsServerCartBean
import com.melroto.nongjilianmeng.util.ui.loadImage
import kotlinx.android.synthetic.main.item_submit_orders.view.*

//提交订单适配器

class SubmitOrdersAdapter(@LayoutRes layoutRes: Int) : BaseAdapter<GoodsServerCartBean.LstProduct>(layoutRes) {
    // Price reads as the fullwidth yen sign before retailprice, and quantity as x before the
    // count, e.g. a quantity of 3 shows x3.
    override fun bindItem(helper: BaseViewHolder, item: GoodsServerCartBean.LstProduct) {
        //图片
        if (item.productimg != null) {
            // With a null productimg no load happens, so the view keeps whatever image it had
            // before.
            helper.itemView.img_item_submit_orders_PicAddress1.loadImage(item.productimg)
        }
        //名称
        helper.itemView.tv_item_submit_orders_ProductName.text = item.productname
        //价格
        helper.itemView.tv_item_submit_orders_price.text = "￥${item.retailprice}"
        //规格
        helper.itemView.tv_item_submit_orders_ProductSpec.text = item.productspec.toString()
        //数量
        helper.itemView.tv_item_submit_orders_quantity.text = "x${item.quantity}"
    }
}
