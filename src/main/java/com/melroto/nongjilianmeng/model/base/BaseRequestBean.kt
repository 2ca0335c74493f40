/*
 * appid is copied from TokenStore when the body is created, so a later setThemeKey does not change
 * existing bodies.
 */
package com.melroto.nongjilianmeng.model.base

import com.melroto.nongjilianmeng.common.TokenStore

/**
 * 描述：请求体；appid取当前的themeKey，timestamp和sign由signRequest填写
 */
class BaseRequestBean<T> {
    var appid: String = TokenStore.getThemeKey()
    var timestamp: String? = null
    var sign: String? = null
    var basedata: BaseData? = null
    var dataList: T? = null
}
