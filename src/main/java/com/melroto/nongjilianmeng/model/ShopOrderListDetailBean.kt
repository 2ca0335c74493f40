/*
 * Carries one shop order detail entry as plain immutable values.
 */
package com.melroto.nongjilianmeng.model

/**
 * Every field is a nullable String except sbp009, a required Int.
 */
data class ShopOrderListDetailBean(
    val picaddress1: String?,
    val sbp002: String?,
    val sbp003: String?,
    val sbp004: String?,
    val sbp005: String?,
    val sbp006: String?,
    val sbp009: Int,
    val sbp010: String?,
    val sbp011: String?,
    val sbp017: String?,
    val unit: String?
)
