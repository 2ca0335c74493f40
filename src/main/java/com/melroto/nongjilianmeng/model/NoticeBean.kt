/*
 * Holds one notice record as a read-only value; the generated equals, hashCode and copy cover all
 * twenty-four properties.
 */
package com.melroto.nongjilianmeng.model

/**
 * Only the text fields accept null; FLAG, IsUpdate and UDF07 to UDF12 always need values.
 */
data class NoticeBean(
    val COMPANY: String?,
    val CREATE_DATE: String?,
    val CREATOR: String?,
    val FLAG: Int,
    val ID: String?,
    val IsUpdate: Boolean,
    val MODIFIER: String?,
    val MODI_DATE: String?,
    val Msg: String?,
    val SHOPID: String?,
    val Title: String?,
    val UDF01: String?,
    val UDF02: String?,
    val UDF03: String?,
    val UDF04: String?,
    val UDF05: String?,
    val UDF06: String?,
    val UDF07: Int,
    val UDF08: Int,
    val UDF09: Int,
    val UDF10: Int,
    val UDF11: Int,
    val UDF12: Int,
    val status: String?
)
