/*
 * Extension helpers for views. findView looks up a child by id and caches the result in the
 * receiver's tag. inflate builds a layout against a parent without attaching it.
 */
package com.melroto.nongjilianmeng.util.ui

import android.support.annotation.LayoutRes
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 描述：扩展findViewById、inflate方法
 */
object ViewUtils {

    /**
     * 引用压缩：可以省略泛型和findViewById<Type>传参Type
     */
    @JvmStatic
    fun <T : View> View.findView(id: Int): T {
        // A tag that is not a SparseArray is replaced by a fresh cache, so anything else stored in
        // the tag is lost.
        @Suppress("UNCHECKED_CAST")
        var cache = tag as? SparseArray<View>
        if (cache == null) cache = SparseArray<View>()
        tag = cache
        @Suppress("UNCHECKED_CAST")
        var view = cache[id] as? T
        // On a miss, the view tree is searched and the result is stored. A null result is stored
        // too, so the next call searches again.
        if (view == null) {
            view = findViewById(id)
            cache.put(id, view)
        }
        return view as T
    }

    @JvmStatic
    fun ViewGroup.inflate(@LayoutRes layoutRes: Int): View {
        // attachToRoot is false, so the parent only supplies layout params and the caller must add
        // the view itself.
        return LayoutInflater.from(context).inflate(layoutRes, this, false)
    }

}
