/*
 * Immutable value holder: three nullable strings plus a non-null Int, compared by value.
 */
package com.melroto.nongjilianmeng.model

data class RankingListBean(
        val headimg: String?,
        val rolename: String?,
        val rolevalue: String?,
        val sumdata: Int) {
}
