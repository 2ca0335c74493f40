/*
 * Binds each CourseListBean to a course card: cover image, title, a view count worded by course
 * type, display date and a price label. Paid courses show the yen-prefixed price and free ones
 * show 免费, each in its own colour.
 */
package com.melroto.nongjilianmeng.home.adapter

import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.common.BaseViewHolder
import com.melroto.nongjilianmeng.model.CourseListBean
import com.melroto.nongjilianmeng.util.ui.loadImage
import kotlinx.android.synthetic.main.item_you_xue_tang_item.view.*

//有学堂item适配器

class YouXueTangItemAdapter (@LayoutRes layoutResId: Int) : BaseAdapter<CourseListBean>(layoutResId) {

    override fun bindItem(helper: BaseViewHolder, item: CourseListBean) {
        helper.itemView.img_item_you_xue_tang_item_url.loadImage(item.url)
        helper.itemView.tv_item_you_xue_tang_item_title.text = item.title
        // Wording depends on coursetype. For example, 12 with "精彩视频" reads "12人已观看", and unknown
        // types use the reading label.
        val browseqty = when (item.coursetype) {
            "精彩音频" -> "${item.browseqty}人已收听"
            "精彩视频" -> "${item.browseqty}人已观看"
            else -> "${item.browseqty}人阅读"
        }
        helper.itemView.tv_item_you_xue_tang_item_browseqty.text = browseqty
        helper.itemView.tv_item_you_xue_tang_item_displaydate.text = item.displaydate
        // A price of 0 or below takes the else branch and reads 免费, while 30 reads ￥30; both
        // branches set text and colour so a reused row keeps nothing from its previous item.
        if(item.price>0){
            helper.itemView.tv_item_you_xue_tang_item_price.text = "￥${item.price}"
            // The colour is looked up by its resource through the row's context.
            helper.itemView.tv_item_you_xue_tang_item_price.setTextColor(ContextCompat.getColor(helper.rootView.context, R.color.course_price))
        }else{
            helper.itemView.tv_item_you_xue_tang_item_price.text="免费"
            helper.itemView.tv_item_you_xue_tang_item_price.setTextColor(ContextCompat.getColor(helper.rootView.context, R.color.course_free))
        }

    }
}
