/*
 * Shows a list of AddressItem rows, marks as selected the row whose name equals selectedName, and
 * reports taps through onItemClick. setItems swaps the list and redraws every row. setSelectedName
 * only stores the name, so the highlight changes on the next bind, for example after a later
 * setItems.
 */
package com.melroto.addressselector

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.item_address_selector.view.*

class AddressSelectorAdapter : RecyclerView.Adapter<AddressSelectorAdapter.BaseViewHolder>() {

    private var items: List<AddressItem> = ArrayList()
    // An empty value means no row is selected, because onBindViewHolder skips the comparison when
    // the name is empty.
    private var selectedName: String = ""
    var onItemClick: ((AddressItem) -> Unit) = {}

    fun setSelectedName(name: String) {
        selectedName = name
    }

    fun setItems(newItems: List<AddressItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_address_selector, null, false)

        return BaseViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[holder.adapterPosition]
        if (selectedName.isNotEmpty() && selectedName == item.name) {
            holder.itemView.tv_item_addressSelector.isSelected = true
        } else {
            holder.itemView.tv_item_addressSelector.isSelected = false
        }

        holder.itemView.tv_item_addressSelector.text = item.name

        // The listener is set again on every bind, so a recycled holder reports the item it now
        // shows.
        holder.itemView.setOnClickListener {
            onItemClick.invoke(item)
        }
    }

    class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
