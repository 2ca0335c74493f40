/*
 * Extension that loads imgUrl into any ImageView through ImageLoader, turning null into an empty
 * string and defaulting the shape to CenterCrop.
 */
package com.melroto.nongjilianmeng.util.ui

import android.widget.ImageView

/**
 * 描述：ImageView加载图片，交给ImageLoader.loadImage；url为空时显示默认图
 * @param shape 参看ImageLoader.applyShape，如"CircularBead"
 */
fun ImageView.loadImage(imgUrl: String?, shape: String = "CenterCrop") {
    ImageLoader.loadImage(this, imgUrl ?: "", shape = shape)
}
