package com.melroto.nongjilianmeng.model

/**
 * 登录会员：MS001会员号，MS002姓名，MS008手机号
 */
data class LoginBean(val MS001: String, val MS002: String, val MS008: String, val UDF06: String)
