/*
 * Holds one shop record as an immutable data class, so equals, hashCode, copy and toString follow
 * its constructor properties.
 */
package com.melroto.nongjilianmeng.model

/**
 * Latitude, Longitude, shopdiscount and upnum are non-null numbers; every other field is a
 * nullable String needing null checks.
 */
data class ShopListBean(
    val Cheapgoods: String?,
    val ClassifyName: String?,
    val IsCoupon: String?,
    val IsFullcut: String?,
    val IsPreOrder: String?,
    val Latitude: Double,
    val Longitude: Double,
    val POS_RunModel: String?,
    val ShopCategory: String?,
    val address: String?,
    val allstar: String?,
    val boroName: String?,
    val cityName: String?,
    val company: String?,
    val contact: String?,
    val distance: String?,
    val fax: String?,
    val goodstar: String?,
    val logourl: String?,
    val phone: String?,
    val provName: String?,
    val rowid: String?,
    val salesqty: String?,
    val shopdiscount: Double,
    val shopid: String?,
    val shoplabel: String?,
    val shopname: String?,
    val upnum: Int
)
