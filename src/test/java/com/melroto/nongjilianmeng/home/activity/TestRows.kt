package com.melroto.nongjilianmeng.home.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melroto.nongjilianmeng.TestServer

/** Row [i] of a list, laid out as on a phone screen. */
fun row(rv: RecyclerView, i: Int): View {
    rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 480, 4000)
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}

/** Replaces the member's addresses in the stand-in: (ID, Contact, Mobile, DefaultAddr) in 浙江省杭州市西湖区. */
fun setAddresses(memberNo: String, vararg rows: List<Any>) {
    val list = TestServer.server.store().addresses(memberNo)
    list.clear()
    for ((id, contact, mobile, default) in rows) {
        list.add(JsonParser.parseString("""{"ID":"$id","Contact":"$contact","Mobile":"$mobile","Area":"浙江省杭州市西湖区",
            "Address":"文三路${id}号","DefaultAddr":$default,"provcode":"330000","provname":"浙江省","citycode":"330100",
            "cityname":"杭州市","borocode":"330106","boroname":"西湖区"}""") as JsonObject)
    }
}
