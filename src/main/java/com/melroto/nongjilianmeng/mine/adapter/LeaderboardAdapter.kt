/*
 * Binds ranking rows where the rank shown comes from the row's adapter position, not from the
 * bean. Positions 0, 1 and 2 show a medal image and hide the number text. Every other row hides
 * the image and shows position plus one. The avatar is loaded from headimg, or falls back to a
 * default drawable when it is null. The name and sumdata are always written as text.
 */
package com.melroto.nongjilianmeng.mine.adapter

import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.RankingListBean
import com.melroto.nongjilianmeng.util.ui.loadImage

import de.hdodenhof.circleimageview.CircleImageView

/**
 * 排行榜 Adapter
 */
class LeaderboardAdapter(@LayoutRes layoutRes: Int): BaseAdapter<RankingListBean>(layoutRes) {
    fun setRankType(rankType: String) {
    }

    override fun bindItem(holder: BaseViewHolder, bean: RankingListBean) {
        // 绑定基本数据
        when (holder.adapterPosition) {
            // Each branch sets both views' visibility because a recycled holder may still carry
            // the state of a row of a different rank.
            0 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_item_leaderboard_ranking).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_item_leaderboard_ranking).visibility = View.GONE // 名次
                holder.itemView.findViewById<ImageView>(R.id.img_item_leaderboard_ranking).setImageResource(R.drawable.icon_ranking_first)
            }
            1 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_item_leaderboard_ranking).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_item_leaderboard_ranking).visibility = View.GONE // 名次
                holder.itemView.findViewById<ImageView>(R.id.img_item_leaderboard_ranking).setImageResource(R.drawable.icon_ranking_second)
            }
            2 -> {
                holder.itemView.findViewById<ImageView>(R.id.img_item_leaderboard_ranking).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_item_leaderboard_ranking).visibility = View.GONE // 名次
                holder.itemView.findViewById<ImageView>(R.id.img_item_leaderboard_ranking).setImageResource(R.drawable.icon_ranking_third)
            }
            else -> {
                holder.itemView.findViewById<ImageView>(R.id.img_item_leaderboard_ranking).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tv_item_leaderboard_ranking).visibility = View.VISIBLE // 名次
                // For example, adapter position 3 shows "4", continuing after the three medal
                // rows.
                holder.itemView.findViewById<TextView>(R.id.tv_item_leaderboard_ranking).text = (holder.adapterPosition + 1).toString()
            }
        }

        // Only null falls back to the default head, so a non-null but empty headimg is still
        // passed to loadImage.
        if (bean.headimg != null) {
            holder.itemView.findViewById<CircleImageView>(R.id.civ_item_leaderboard_headimg).loadImage(bean.headimg)
        } else {
            holder.itemView.findViewById<CircleImageView>(R.id.civ_item_leaderboard_headimg).setImageResource(R.drawable.icon_default_head)
        }

        holder.itemView.findViewById<TextView>(R.id.tv_item_leaderboard_rolename).text = bean.rolename
        // sumdata is converted with toString, so the number is shown without any extra formatting.
        holder.itemView.findViewById<TextView>(R.id.tv_item_leaderboard_sumdata).text = bean.sumdata.toString()
    }
}
