/*
 * Inflates activity_order_payment when created; the screen has no state, input handling or
 * requests of its own.
 */
package com.melroto.nongjilianmeng.home.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.melroto.nongjilianmeng.R

/**
 * 订单支付
 */
class OrderPaymentActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_payment)
    }
}
