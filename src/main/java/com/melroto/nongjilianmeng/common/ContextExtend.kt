/*
 * Extension helpers for any Context. They cover getters for member fields and the token kept in
 * the private "application" preferences, toast and dialog shortcuts, intent building, and a
 * one-shot AMap location request. refreshList merges a fetched page into the list an adapter
 * shows. Each getter reopens the preferences and falls back to "", so hasNoMS001 stays true until
 * MS001 is stored.
 */
package com.melroto.nongjilianmeng.common

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import com.melroto.nongjilianmeng.util.ui.LoadMoreScrollView
import com.melroto.nongjilianmeng.util.ui.ProgressDlg
import com.google.gson.Gson
import java.math.BigDecimal
import java.math.RoundingMode

val Context.MS001: String
    get() = prefer.getString("MS001", "")

val Context.MS002: String
    get() = prefer.getString("MS002", "")

val Context.MS008: String
    get() = prefer.getString("MS008", "")

/**
 * The file is opened by name on every access; RequestExtend also reads the token from
 * "application" directly, so the two names must stay the same.
 */
val Context.prefer: SharedPreferences
    get() = getSharedPreferences("application", Context.MODE_PRIVATE)

val Context.ShopID: String
    get() = prefer.getString("ShopID", "")

val Context.token: String
    get() = prefer.getString("token", "")

val Context.UDF06: String
    get() = prefer.getString("UDF06", "")

val Context.hasNoMS001
    get() = MS001.isEmpty()

fun Context.showToast(text: String, duration: Int) {
    Toast.makeText(this, text, duration).show()
}

fun Context.showLongToast(text: String) {
    showToast(text, Toast.LENGTH_LONG)
}

fun Context.showShortToast(text: String) {
    showToast(text, Toast.LENGTH_SHORT)
}

/**
 * The receiving screen reads value back with getParcelableExtra and the same key.
 */
fun Context.buildIntent(key: String, value: Parcelable, activityClass: Class<out Any>): Intent {
    val bundle = Bundle().apply { putParcelable(key, value) }
    return Intent().apply { putExtras(bundle) }.apply { setClass(this@buildIntent, activityClass) }
}

/**
 * Keeps the text before the first dot: "12.50" gives "12", "7" stays "7", and ".5" gives "".
 */
fun String.truncateAtDot(): String {
    var ret = this
    if (this.contains(".")) {
        ret = this.substring(0, this.indexOf("."))
    }
    return ret
}

/**
 * The cast to T is unchecked, so the caller must name the type that was actually stored under key.
 */
fun <T : Parcelable> AppCompatActivity.getParcelableExtra(key: String): T {
    return intent.extras.getParcelable<Parcelable>(key) as T
}

fun Context.startActivityWithIntent(activityClass: Class<out Any>, intent: Intent = Intent()) {
    intent.setClass(this, activityClass)
    this.startActivity(intent)
}

/**
 * Privacy consent is recorded first, then a new client starts one fix; the returned client is the
 * caller's to stop or destroy.
 */
fun Context.requestLocation(callback: (aMapLocation: AMapLocation) -> Unit): AMapLocationClient {
    AMapLocationClient.updatePrivacyShow(this, true, true);
    AMapLocationClient.updatePrivacyAgree(this, true);
    val locationClient = AMapLocationClient(applicationContext)
    locationClient.setLocationOption(AMapLocationClientOption().apply {
        //可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // A single fix, taking the latest rather than a cached result, with address fields filled
        // in.
        isOnceLocation = true
        isOnceLocationLatest = true
        isNeedAddress = true
        isLocationCacheEnable = false
    })

    // Null results are dropped, so callback only ever receives a real AMapLocation.
    locationClient.setLocationListener { aMapLocation ->
        if (aMapLocation != null) {
            callback(aMapLocation)
        }
    }
    locationClient.startLocation()
    return locationClient
}

fun Any.toJson(): String {
    return Gson().toJson(this)
}

fun Context.showLoadingDialog(msg: String = "加载中"): AlertDialog {
    val builder = ProgressDlg.Builder(this)
    builder.setContent(msg)
    return builder.build()
}

fun <T> Context.refreshList(
    pageIndex: Int, refreshLay: SwipeRefreshLayout,
    emptyView: ImageView, items: List<T>, itemsToAdd: ArrayList<T>,
    adapter: BaseAdapter<T>, initMore: Boolean = false, loadMoreScrollView: LoadMoreScrollView? = null,
    refreshLoadListener: RefreshLoadListener? = null
) {
    // With initMore set, pages start at 0; otherwise they start at 1.
    var firstPage = if (!initMore) 1 else 0
    // A first-page load is a refresh: hasMore is re-enabled, earlier pages are discarded and the
    // refresh spinner stops.
    if (pageIndex == firstPage) {
        loadMoreScrollView?.let { it.hasMore = true }
        refreshLoadListener?.hasMore = true
        itemsToAdd.clear()
        refreshLay.isRefreshing = false
    }
    if (items.isEmpty()) {
        // An empty later page ends paging. With firstPage 1, an empty page 3 shows the toast, sets
        // hasMore false and returns before the adapter is touched, so pages 1–2 stay on screen.
        if (pageIndex > firstPage) {
            showShortToast("没有更多数据")
            loadMoreScrollView?.let { it.hasMore = false }
            refreshLoadListener?.hasMore = false
            return
        }
        emptyView.visibility = View.VISIBLE
    } else {
        itemsToAdd.addAll(items)
        emptyView.visibility = View.GONE
    }
    // The adapter gets the same list object every time; 20 items on page 1 and then 5 on page 2
    // leave 25 in it.
    adapter.items = itemsToAdd
}

/**
 * The span runs from start, or the first index of startStr, to end, or the first index of endStr,
 * which itself stays unstyled. For "Pay 12 yuan" with startStr "12" and endStr " yuan", only "12"
 * is styled.
 */
fun TextView.highlightText(
        start: Int = 0, startStr: String = "", endStr: String = "", end: Int = this.text.length,
        @ColorRes color: Int = 0, textSize: Int = 0
): Unit {
    val sp = SpannableString(this.text)
    var spanStart= start
    var spanEnd = end
    if (startStr.isNotEmpty()) {
        spanStart = this.text.indexOf(startStr)
    }
    if (endStr.isNotEmpty()) {
        spanEnd = this.text.indexOf(endStr)
    }
    // A color or size of 0 skips that style; textSize is in dp because the span is created with
    // dip true.
    if (color != 0) {
        sp.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    }
    if (textSize != 0) {
        sp.setSpan(AbsoluteSizeSpan(textSize, true), spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }
    this.text = sp
}

/**
 * "2.345" gives "2.35" and "3" gives "3.00"; text that is not a number throws
 * NumberFormatException.
 */
fun String.formatDecimal(): String {
    // round half up to two decimal places
    return BigDecimal(this).setScale(2, RoundingMode.HALF_UP).toPlainString()
}
