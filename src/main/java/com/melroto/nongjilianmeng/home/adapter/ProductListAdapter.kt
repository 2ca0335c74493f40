/*
 * Binds product search results to list rows: a picture that ImageLoader loads from PicAddress1,
 * the product name and the retail price.
 */
package com.melroto.nongjilianmeng.home.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.GoodsListByConditionBean
import com.melroto.nongjilianmeng.util.ui.ImageLoader

class ProductListAdapter(@LayoutRes layoutId: Int) : BaseAdapter<GoodsListByConditionBean>(layoutId) {

    override fun bindItem(holder: BaseViewHolder, bean: GoodsListByConditionBean) {
        ImageLoader.loadImage(holder.itemView.findViewById<ImageView>(R.id.img_item_product_list_img), bean.PicAddress1)
        holder.itemView.findViewById<TextView>(R.id.tv_item_product_list_ProductName).text = bean.ProductName
        // RetailPrice is appended after a full-width yen sign, so 12.5 shows as ￥12.5.
        holder.itemView.findViewById<TextView>(R.id.tv_item_product_list_RetailPrice).text = "￥" + bean.RetailPrice
    }

}
