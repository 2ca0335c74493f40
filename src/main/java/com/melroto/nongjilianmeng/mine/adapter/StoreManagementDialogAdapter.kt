/*
 * Shows one InitShopBean per row of item_dialog_store_management as its shop name and a labelled
 * ID.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.annotation.LayoutRes

import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.InitShopBean

import kotlinx.android.synthetic.main.item_dialog_store_management.view.*

/**
 * description: 店铺管理弹框列表适配器
 */
class StoreManagementDialogAdapter(
        @LayoutRes layoutRes: Int
) : BaseAdapter<InitShopBean>(layoutRes) {

    override fun bindItem(holder: BaseViewHolder, item: InitShopBean) {
        holder.itemView.tv_item_dialog_store_management_list.text = item.ShopName.toString()
        // The ID is appended to a fixed prefix by string concatenation, so ShopID 15 shows as
        // ID:15.
        holder.itemView.tv_item_dialog_store_management_list_Id.text ="ID:"+ item.ShopID
    }

}
