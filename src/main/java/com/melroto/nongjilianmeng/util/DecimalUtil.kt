/*
 * Exact string arithmetic with BigDecimal. Each result is rounded half up to scale decimals and
 * printed without exponent notation, so add("0.1", "0.2", 2) gives "0.30". Input that is not a
 * number throws NumberFormatException.
 */
package com.melroto.nongjilianmeng.util

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 描述：金额精确运算，参数与结果都是数字字符串，结果四舍五入保留scale位小数
 */
object DecimalUtil {

    /** v1 + v2 */
    @JvmStatic
    fun add(v1: String, v2: String, scale: Int): String {
        return BigDecimal(v1).add(BigDecimal(v2)).setScale(scale, RoundingMode.HALF_UP).toPlainString()
    }

    /** v1 - v2 */
    @JvmStatic
    fun subtract(v1: String, v2: String, scale: Int): String {
        return BigDecimal(v1).subtract(BigDecimal(v2)).setScale(scale, RoundingMode.HALF_UP).toPlainString()
    }

    /** v1 × v2 */
    @JvmStatic
    fun multiply(v1: String, v2: String, scale: Int): String {
        return BigDecimal(v1).multiply(BigDecimal(v2)).setScale(scale, RoundingMode.HALF_UP).toPlainString()
    }
}
