/*
 * Describes one payment mode with its display texts, field, value and sequence number.
 */
package com.melroto.nongjilianmeng.model

/**
 * isSelected, the only var, defaults to false and takes part in equals and hashCode, so toggling
 * it changes equality.
 */
data class PaymentModeBean(
    val COMPANY: String?,
    val CREATE_DATE: String?,
    val CREATOR: String?,
    val FLAG: Int,
    val IsUpdate: Boolean,
    val MODIFIER: String?,
    val MODI_DATE: String?,
    val ModuleNo: String?,
    val SHOPID: String?,
    val VarDisplay1: String?,
    val VarDisplay2: Any?,
    val VarDisplay3: Any?,
    val VarExpression: Any?,
    val VarField: String?,
    val VarSqe: Int,
    val VarValue: String?,
    var isSelected: Boolean = false,
)
