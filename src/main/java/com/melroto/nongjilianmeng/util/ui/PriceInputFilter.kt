/*
 * Accepts an edit only if the text it would produce still looks like a price: digits, at most one
 * dot, and at most two decimals.
 */
package com.melroto.nongjilianmeng.util.ui

import android.text.InputFilter
import android.text.Spanned

/**
 * 描述：金额输入过滤，只允许数字和一个小数点，小数最多两位
 */
class PriceInputFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Builds the field's text as it would read after the edit. Typing "4" after "12.3" gives
        // "12.34" and is kept; typing "5" after that gives "12.345" and is dropped.
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString())
        // null keeps the edit as typed; "" drops the typed text.
        return if (PRICE.matches(result)) null else ""
    }

    private companion object {
        /**
         * The pattern also accepts the empty string, a lone ".", and ".5".
         */
        val PRICE = Regex("^\\d*(\\.\\d{0,2})?$")
    }
}
