package com.melroto.nongjilianmeng.util

/**
 * Start and finish hooks only; no result or error is passed.
 */
interface Callback {
    fun onStart()

    fun onFinish()
}
