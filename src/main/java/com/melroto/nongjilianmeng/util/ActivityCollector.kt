package com.melroto.nongjilianmeng.util

import android.support.v7.app.AppCompatActivity

/**
 * 描述：存放全部Activity，并提供finishAll方法完全关闭程序
 */
class ActivityCollector{
    companion object {
        private val activities = ArrayList<AppCompatActivity>()

        fun addActivity(activity: AppCompatActivity) {
            activities.add(activity)
        }

        fun removeActivity(activity: AppCompatActivity) {
            activities.remove(activity)
        }

        /**
         * Finishes every activity still registered, in the order added; removeActivity drops
         * each one as it is destroyed.
         */
        fun finishAll() {
            activities.forEach {
                it.finish()
            }
        }
    }
}
