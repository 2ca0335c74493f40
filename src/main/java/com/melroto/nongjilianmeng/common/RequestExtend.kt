/*
 * Fills in the timestamp and sign of a request body before it is sent. signRequest first settles
 * the token in TokenStore. With no member number stored, the token is an MD5 of appid and
 * timestamp; otherwise it is the saved token, loaded from preferences only when TokenStore has
 * none. It then hashes appid, timestamp, token and the JSON of basedata and dataList. It must be
 * called after those are set, because later changes are not covered by the sign.
 */
package com.melroto.nongjilianmeng.common

import android.content.Context

import com.melroto.nongjilianmeng.MyApplication
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.google.gson.GsonBuilder

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Seventeen digits from year to millisecond with no separators, created once and shared by every
 * request.
 */
val timestampFormat by lazy { SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA) }

fun <T> BaseRequestBean<T>.signRequest() {
    val timeStamp = timestampFormat.format(Date())

    if (MyApplication.getAppContext()!!.hasNoMS001) {
        var tokenStr = "appid=" + this.appid + "&timestamp=" + timeStamp + "&key=YOUR_SIGN_KEY"
        TokenStore.setToken(tokenStr.md5Upper())
    } else {
        if (TokenStore.getToken().isNullOrEmpty()) {
            MyApplication.getAppContext()
                    ?.getSharedPreferences("application", Context.MODE_PRIVATE)?.getString("token", "")
                    ?.let { TokenStore.setToken(it) }
        }
    }

    var signText = "appid=" + this.appid + "&timestamp=" + timeStamp + "&token=" + TokenStore.getToken()
    val gsonBuilder = GsonBuilder()
    gsonBuilder.disableHtmlEscaping()
    val gson = gsonBuilder.create()
    if (this.basedata != null) {
        signText += "&" + gson.toJson(this.basedata)
    }
    if (this.dataList != null) {
        signText += "&" + gson.toJson(this.dataList)
    }
    val sign = signText.md5Upper()

    this.timestamp = timeStamp
    this.sign = sign
}

/**
 * md5加密算法
 */
fun String.md5Upper(): String {
    try {
        val md = MessageDigest.getInstance("MD5")
        val digestBytes = md.digest(this.toByteArray())
        val sb = StringBuffer()
        for (i in digestBytes.indices) {
            // Masking with 0xff maps a negative byte to 0..255, and single digits get a leading
            // zero, so the 16 digest bytes always give 32 hex characters.
            var hex = Integer.toHexString(0xff and digestBytes[i].toInt())
            if (hex.length < 2) {
                hex = "0$hex"
            }
            sb.append(hex)
        }
        return sb.toString().toUpperCase()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }

    // Only reached when MD5 is unavailable, in which case the sign is empty.
    return ""
}
