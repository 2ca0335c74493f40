/*
 * Keeps a process-wide list of added activities so finishAll can call finish on each. Callers add
 * and remove entries through addActivity and removeActivity.
 */
package com.melroto.nongjilianmeng.util.ui

import android.support.v7.app.AppCompatActivity

class ActivityStack {
    companion object {
        private val activities = ArrayList<AppCompatActivity>()

        fun addActivity(activity: AppCompatActivity) {
            activities.add(activity)
        }

        fun removeActivity(activity: AppCompatActivity) {
            activities.remove(activity)
        }

        fun finishAll() {
            activities.forEach {
                it.finish()
            }
        }
    }
}
