/*
 * Holds one order record as immutable values with no logic of its own; text fields may be null,
 * while numeric fields always need a value.
 */
package com.melroto.nongjilianmeng.model

/**
 * As a data class, equals, hashCode, toString and copy use every property below, so instances
 * compare equal only when all fields match.
 */
data class MallCreateOrderBean (
		val address: String?,
		val amount: Double,
		val amount1: Double,
		val billno: String?,
		val citycode: String?,
		val createdate: String?,
		val currentamount: Double,
		val description: String?,
		val enddate: String?,
		val finishdate: String?,
		val headimg: String?,
		val lat: Double,
		val lng: Double,
		val memberno: String?,
		val msgswitch: Double,
		val nickname: String?,
		val orderid: String?,
		val orderkind: String?,
		val ordermoneykind: String?,
		val orderstatus: String?,
		val ordertype: String?,
		val photo1: String?,
		val photo2: String?,
		val photo3: String?,
		val photo4: String?,
		val photo5: String?,
		val quantity: Int,
		val quantity1: Int,
		val shopid: String?,
		val totalscores: Double,
		val whitescores: Double
)
