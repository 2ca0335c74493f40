package com.melroto.nongjilianmeng.util

import android.support.v7.app.AppCompatActivity

class ActivityRegistry{
    companion object {
        private val activities = ArrayList<AppCompatActivity>()

        fun addActivity(activity: AppCompatActivity) {
            activities.add(activity)
        }

        fun removeActivity(activity: AppCompatActivity) {
            activities.remove(activity)
        }

        /**
         * Calls finish on each registered activity; removeActivity drops each one as it is
         * destroyed.
         */
        fun finishAll() {
            activities.forEach {
                it.finish()
            }
        }
    }
}
