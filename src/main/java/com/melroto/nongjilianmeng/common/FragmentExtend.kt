/*
 * Fragment versions of the Context helpers, each forwarding to the host activity, or to the
 * context for refreshList, so they read the same preferences and show the same toasts and dialogs.
 * Every one uses !!, so they may be called only while the fragment is attached; otherwise they
 * throw NullPointerException.
 */
package com.melroto.nongjilianmeng.common

import android.content.Intent
import android.content.SharedPreferences
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.widget.ImageView

import com.melroto.nongjilianmeng.util.RefreshLoadListener
import com.melroto.nongjilianmeng.util.ui.LoadMoreScrollView

val Fragment.MS001: String
    get() = activity!!.MS001

val Fragment.MS002: String
    get() = activity!!.MS002

val Fragment.MS008: String
    get() = activity!!.MS008

val Fragment.prefer: SharedPreferences
    get() = activity!!.prefer

val Fragment.UDF06: String
    get() = activity!!.UDF06

/**
 * The opposite of the Context-side hasNoMS001: true once a member number is stored.
 */
val Fragment.hasMS001: Boolean
    get() = MS001.isNotEmpty()

fun Fragment.startActivityWithIntent(activityClass: Class<out Any>, intent: Intent = Intent()) {
    // The target class is resolved against the host activity, while the launch itself goes through
    // the fragment's startActivity.
    intent.setClass(activity!!, activityClass)
    this.startActivity(intent)
}

fun Fragment.showLongToast(text: String) {
    activity!!.showLongToast(text)
}

fun Fragment.showShortToast(text: String) {
    activity!!.showShortToast(text)
}

fun Fragment.showLoadingDialog(msg: String = "加载中"): AlertDialog {
    return activity!!.showLoadingDialog(msg)
}

fun <T> Fragment.refreshList(
    pageIndex: Int, refreshLay: SwipeRefreshLayout,
    emptyView: ImageView, items: List<T>, itemsToAdd: ArrayList<T>,
    adapter: BaseAdapter<T>, initMore: Boolean = false,
    loadMoreScrollView: LoadMoreScrollView? = null,
    refreshLoadListener: RefreshLoadListener? = null
) {
    context!!.refreshList(
        pageIndex,
        refreshLay,
        emptyView,
        items,
        itemsToAdd,
        adapter,
        initMore,
        loadMoreScrollView,
        refreshLoadListener
    )
}
