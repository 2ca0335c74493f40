/*
 * Holds one mall order as an immutable Kotlin data class, with a nested data class for each of its
 * line items, and contains no logic of its own.
 */
package com.melroto.nongjilianmeng.model

/**
 * Each String field and the detail list, including its elements, may be null. The orderid,
 * isevaluationif and Double fields are non-null and have no defaults, so callers must supply them.
 */
data class MallOrderListBean(
    val Payment: String?,
    val company: String?,
    val detail: List<Detail?>?,
    val orderid: Int,
    val potype: String?,
    val sb002: String?,
    val sb003: String?,
    val sb005: String?,
    val sb009: String?,
    val sb023: Double,
    val sb027: String?,
    val sb028: String?,
    val sb029: Double,
    val isevaluationif: Int,
    val sb031: String?,
    val sb033: Double,
    val sb036: String?,
    val fastvend: String?,
    val trackingno: String?,
    val fastcompanycode:String?,
    val shopid: String?,
    val shopname: String?,
    val udf01: String?,
    val udf04: String?,
    val udf05: String?,
    val udf12: Double
) {
    /**
     * One entry of detail. Here sbp009 is the only Int field, and the other numeric fields are
     * non-null Doubles.
     */
    data class Detail(
        val classifyname: String?,
        val picaddress1: String?,
        val sbp002: String?,
        val sbp003: String?,
        val sbp004: String?,
        val sbp005: String?,
        val sbp006: String?,
        val sbp009: Int,
        val sbp010: Double,
        val sbp011: Double,
        val sbp017: Double,
        val sbp026: String?,
        val scores: String?,
        val shopid: String?,
        val unit: String?,
        val unitscore: Double,
        val unitvscore: Double,
        val vscores: Double
    )
}
