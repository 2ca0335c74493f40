/*
 * Three nullable strings, with value equality and copy from the data class.
 */
package com.melroto.nongjilianmeng.model

data class LicenseDataBean(
        val licensecontent:String ?,
        val licensename:String ?,
        val licensetype:String ?
)
