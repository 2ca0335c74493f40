/*
 * NestedScrollView that calls its listener when a downward scroll reaches the bottom, as long as
 * hasMore is true. Callers set hasMore to false once the last page has arrived.
 */
package com.melroto.nongjilianmeng.util.ui

import android.content.Context
import android.util.AttributeSet
import android.support.v4.widget.NestedScrollView

/**
 * 描述：滑到底部时加载更多的ScrollView；hasMore为false时不再回调
 */
class LoadMoreScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : NestedScrollView(context, attrs) {

    /** 是否还有下一页，由列表刷新时设置 */
    var hasMore = true

    /**
     * Holds a single listener; a later setOnLoadMoreListener call replaces the earlier one.
     */
    private var listener: OnLoadMoreListener? = null

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Only a downward step that reaches the bottom loads, so resting at the bottom asks once.
        if (t > oldt && hasMore && !canScrollVertically(1)) {
            listener?.onLoadMore()
        }
    }

    /**
     * Declared as a fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface OnLoadMoreListener {
        fun onLoadMore()
    }
}
