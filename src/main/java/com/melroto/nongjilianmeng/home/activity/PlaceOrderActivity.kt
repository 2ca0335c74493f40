/*
 * Inflates activity_place_an_order when created; this activity holds no order data and handles no
 * input or requests.
 */
package com.melroto.nongjilianmeng.home.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.melroto.nongjilianmeng.R

/**
 * 确定订单
 */
class PlaceOrderActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_place_an_order)
    }
}
