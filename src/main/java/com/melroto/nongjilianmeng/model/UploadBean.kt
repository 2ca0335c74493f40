/*
 * Pairs a fieldname with a filename, both nullable, as one immutable value.
 */
package com.melroto.nongjilianmeng.model

data class UploadBean(
    val fieldname: String?,
    val filename: String?
)
