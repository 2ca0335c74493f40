/*
 * Inflates activity_play when created and adds nothing else: no state, listeners or network
 * requests.
 */
package com.melroto.nongjilianmeng.home.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.melroto.nongjilianmeng.R

class PlayActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_play)
    }
}
