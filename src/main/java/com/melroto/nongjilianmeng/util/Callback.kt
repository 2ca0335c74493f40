package com.melroto.nongjilianmeng.util

/**
 * NetworkConnectChangedReceiver's answers: the network is up, or it is not.
 */
interface Callback {
    fun requestLocationPermission()

    fun showNetworkErrorDialog()
}
