/*
 * Holds one record's values as an immutable data class of mostly nullable strings.
 */
package com.melroto.nongjilianmeng.model

/**
 * Only operationtype has a default, so callers may omit it; rowid must be a non-null Int.
 */
data class WithdrawalsRecordBean(
    val displaydate: String?,
    val createdate: String?,
    val paytype: String?,
    val remark: String?,
    val operationtype: String? = "",
    val rowid: Int,
    val stock: String?,
    val servicecash: String?,
    val withdrawcash: String?,
    val amount: String?
)
