/*
 * Carries four hen-cash pool values, each held as a String.
 */
package com.melroto.nongjilianmeng.model

data class HenCashPoolBean (
    val MemberHenCash: String,
    val sys_HenCashAmount: String,
    val Price: String,
    val sys_HenCashPool: String
)
