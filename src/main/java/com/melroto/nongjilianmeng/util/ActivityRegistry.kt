package com.melroto.nongjilianmeng.util

import android.support.v7.app.AppCompatActivity

class ActivityRegistry{
    companion object {
        private val activities = ArrayList<AppCompatActivity>()

        fun addActivity(activity: AppCompatActivity) {
            activities.add(activity)
        }

        /**
         * Calls finish on each registered activity; nothing here removes entries.
         */
        fun finishAll() {
            activities.forEach {
                it.finish()
            }
        }
    }
}
