/*
 * Renders the member's saved addresses with the contact, a masked phone number, the full address
 * and a default badge. Tapping the edit icon calls whatever handler setOnEditClick last stored,
 * passing that row's bean.
 */
package com.melroto.nongjilianmeng.home.adapter

import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.MemberAddressListBean

class SelectAddressAdapter(@LayoutRes layoutId: Int) : BaseAdapter<MemberAddressListBean>(layoutId) {

    // 高阶函数，函数类型定义
    private var onEditClick: (bean: MemberAddressListBean) -> Unit = {}

    // 创建一个方法,把onEditClick方法暴露出来
    fun setOnEditClick(onEditClick: (bean : MemberAddressListBean) -> Unit) { this.onEditClick = onEditClick }

    fun getOnEditClick(): (bean: MemberAddressListBean) -> Unit = onEditClick

    override fun bindItem(holder: BaseViewHolder, bean: MemberAddressListBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_item_select_address_name).text = bean.Contact

        // Both branches set the visibility because a recycled row may still show the badge left
        // from another address.
        if (bean.DefaultAddr) {
            holder.itemView.findViewById<TextView>(R.id.tv_item_select_address_defa).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_item_select_address_defa).visibility = View.GONE
        }

        // Numbers longer than four characters keep their first three and last three characters
        // around five asterisks, so 13812345678 becomes 138*****678; shorter ones are shown
        // unchanged.
        if (bean.Mobile.length > 4) {
            var phoneHead = bean.Mobile.substring(0, 3)
            var phoneTail = bean.Mobile.substring(bean.Mobile.length - 3, bean.Mobile.length)
            holder.itemView.findViewById<TextView>(R.id.tv_item_select_address_phone).text = "$phoneHead*****$phoneTail"

        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_item_select_address_phone).text = bean.Mobile
        }

        // Area and Address are joined with no separator.
        holder.itemView.findViewById<TextView>(R.id.tv_item_select_address_address).text = bean.Area + bean.Address

        holder.itemView.findViewById<ImageView>(R.id.img_item_select_address_edit).setOnClickListener {
            // The handler is read at click time, so calling setOnEditClick after binding still
            // takes effect for rows already on screen.
            getOnEditClick().invoke(bean)
        }
    }

}
