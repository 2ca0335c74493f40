/*
 * Holds one shop order: nullable String fields plus a nullable list of detail entries.
 */
package com.melroto.nongjilianmeng.model

data class ShopOrderListBean(
    val Amount: String?,
    val HeadImg: String?,
    val Mobile: String?,
    val NickName: String?,
    val Payment: String?,
    val detail: List<ShopOrderListDetailBean>?,
    val sb002: String?,
    val shopid: String?
)
