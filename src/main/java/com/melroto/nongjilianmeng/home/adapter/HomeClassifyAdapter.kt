/*
 * Fills home classify cells from AddressBean items, each with an icon and a caption.
 */
package com.melroto.nongjilianmeng.home.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.AddressBean

class HomeClassifyAdapter(@LayoutRes layoutId: Int) : BaseAdapter<AddressBean>(layoutId) {


    override fun bindItem(holder: BaseViewHolder, bean: AddressBean) {
        // code is parsed as an Int and used directly as a drawable resource ID, so a non-numeric
        // code throws NumberFormatException.
        holder.itemView.findViewById<ImageView>(R.id.img_item_home_classif).setImageResource(bean.code.toInt())
        holder.itemView.findViewById<TextView>(R.id.tv_item_home_classif).text = bean.name
    }

}
