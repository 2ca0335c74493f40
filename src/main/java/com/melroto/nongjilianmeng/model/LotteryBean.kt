/*
 * Two nullable strings and a non-null Int SysID, compared by value.
 */
package com.melroto.nongjilianmeng.model

data class LotteryBean(
    val LotteryMode: String?,
    val LotteryResult: String?,
    val SysID: Int
)
