/*
 * Holds a row's root view and finds child views by id through ViewUtils.findView, returning the
 * type the caller names.
 */
package com.melroto.nongjilianmeng.common

import android.support.v7.widget.RecyclerView
import android.view.View
import com.melroto.nongjilianmeng.util.ui.ViewUtils

open class BaseViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {

    fun <T : View> getViewById(id: Int): T {
        return with(ViewUtils) { rootView.findView(id) }
    }
}
