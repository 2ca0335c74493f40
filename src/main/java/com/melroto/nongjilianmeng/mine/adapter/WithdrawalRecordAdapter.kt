/*
 * Shows one WithdrawalsRecordBean per row of layout_withdraw_item as its amount, remark and
 * display date.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.annotation.LayoutRes

import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.WithdrawalsRecordBean

import kotlinx.android.synthetic.main.layout_withdraw_item.view.*

/**
 * description: 提现记录列表item适配器
 */
class WithdrawalRecordAdapter(
        @LayoutRes layoutRes: Int
) : BaseAdapter<WithdrawalsRecordBean>(layoutRes) {

    override fun bindItem(holder: BaseViewHolder, item: WithdrawalsRecordBean) {
        // The amount gets the 金额： label through a template, so withdrawcash = 100 shows as 金额：100,
        // while remark and displaydate are set as they are.
        holder.itemView.tv_item_withdraw_record_price.text = "金额：${item.withdrawcash}"
        holder.itemView.tv_item_withdraw_record_remark.text = item.remark
        holder.itemView.tv_item_withdraw_record_time.text = item.displaydate
    }

}
