/*
 * Immutable record of shop details, with equality, copy and toString generated by the data class.
 */
package com.melroto.nongjilianmeng.model

/**
 * Only ModifyTimes and SysID are non-null Ints; every other property is a nullable String, so
 * readers must handle null.
 */
data class ShopJudgeBean(
        val Address: String?,
        val CityCode: String?,
        val CityName: String?,
        val Contact: String?,
        val CreateDate: String?,
        val LicensePhoto: String?,
        val LogoUrl: String?,
        val MemberNo: String?,
        val Mobile: String?,
        val ModifyDate: String?,
        val ModifyTimes: Int,
        val NopassReason: String?,
        val ProvCode: String?,
        val ProvName: String?,
        val SaleNo: String?,
        val ShopName: String?,
        val Status: String?,
        val SysID: Int,
        val TownCode: String?,
        val TownName: String?
)
