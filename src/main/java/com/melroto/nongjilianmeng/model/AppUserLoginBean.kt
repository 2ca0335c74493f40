package com.melroto.nongjilianmeng.model

/**
 * 登录Bean
 */
data class AppUserLoginBean(
        //登录信息
        val data: LoginBean?,
        //token
        val token: String?)
