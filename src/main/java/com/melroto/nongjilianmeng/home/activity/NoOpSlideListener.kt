/*
 * Slide click listener that ignores every tap, so touching a slide does nothing.
 */
package com.melroto.nongjilianmeng.home.activity

import com.melroto.nongjilianmeng.util.ui.SlideImage

internal object NoOpSlideListener : SlideImage.OnItemClickListener {
    override fun onItemClick(position: Int) {
    }
}
