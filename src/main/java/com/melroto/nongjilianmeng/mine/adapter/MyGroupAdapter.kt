/*
 * Binds a group member row: a logo, the member name, and a phone line. The logo falls back to
 * default_img when logourl is null or empty. The phone line shows "暂未绑定" only when mobile equals
 * the empty string.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.MyGroupBean
import com.melroto.nongjilianmeng.util.ui.loadImage

/**
 * 我的群组 Adapter
 */
class MyGroupAdapter(@LayoutRes layoutRes: Int): BaseAdapter<MyGroupBean.Memberlist>(layoutRes) {
    override fun bindItem(holder: BaseViewHolder, memberlist: MyGroupBean.Memberlist) {
        // 绑定基本数据
        if (memberlist.logourl.isNullOrEmpty()) {
            holder.itemView.findViewById<ImageView>(R.id.img_item_my_group_logo).setImageResource(R.drawable.default_img)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.img_item_my_group_logo).loadImage(memberlist.logourl)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_item_my_group_name).text = memberlist.membername
        // A null mobile is not equal to "", so it takes the first branch and its null value is
        // passed to setText.
        if (memberlist.mobile != "") holder.itemView.findViewById<TextView>(R.id.tv_item_my_group_phone).text = memberlist.mobile
        else holder.itemView.findViewById<TextView>(R.id.tv_item_my_group_phone).text = "暂未绑定"
    }
}
