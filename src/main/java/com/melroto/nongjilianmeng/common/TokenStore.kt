/*
 * Holds the request token and the appid for the whole process, in memory only. The token is null
 * until set, and each new BaseRequestBean copies themeKey as its appid.
 */
package com.melroto.nongjilianmeng.common

/**
 * 描述：保存请求签名用的token和appid(themeKey)
 */
object TokenStore {
    private var token: String? = null
    private var themeKey: String = "F660EEE22B7C49FC96B43CD37563D20B"

    fun setToken(token: String?) {
        this.token = token
    }

    fun getToken(): String? = token

    fun setThemeKey(themeKey: String) {
        this.themeKey = themeKey
    }

    fun getThemeKey(): String = themeKey
}
