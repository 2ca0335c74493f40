/*
 * Connects a SwipeRefreshLayout and a RecyclerView to one abstract loadPage call. Pulling to
 * refresh reloads the start page, and stopping at the bottom after scrolling down asks for the
 * next page. currentPage and hasMore are public; hasMore is only read here, so whoever loads pages
 * must clear it to stop paging.
 */
package com.melroto.nongjilianmeng.util

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView

/**
 * 描述：刷新&加载更多
 */
abstract class RefreshLoadListener(layout: SwipeRefreshLayout, view: RecyclerView, from0: Boolean = false) {


    var currentPage = 1
    var  hasMore = true
    /**
     * 0 when from0 is set, otherwise 1; every refresh resets currentPage to this value.
     */
    private var startPage: Int

    init {
        startPage = if (from0) 0 else 1
        currentPage = startPage
        layout.setOnRefreshListener (object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                currentPage = startPage
                loadPage(currentPage)
            }
        })

        view.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            private var scrolledDown = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Loads only when all three hold: scrolling has stopped, the last scroll delta was
                // downward, and the list cannot scroll further down. For example, with page 1
                // shown, reaching the end bumps currentPage to 2 before loadPage(2) is called.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledDown) {
                    if (!recyclerView.canScrollVertically(1)) {
                        if (hasMore) {
                            currentPage += 1
                            loadPage(currentPage)
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrolledDown = dy > 0
            }
        })

    }

    abstract fun loadPage(page: Int)



}
