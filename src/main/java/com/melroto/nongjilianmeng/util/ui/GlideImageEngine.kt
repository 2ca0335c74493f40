/*
 * Lets the Matisse picker load images through Glide. Grid thumbnails are decoded as bitmaps,
 * squared to resize and centre-cropped behind the placeholder, while preview images are fitted
 * within resizeX by resizeY at high priority.
 */
package com.melroto.nongjilianmeng.util.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

/**
 * 描述：Matisse图片选择器使用Glide加载缩略图和预览大图
 */
class GlideImageEngine : ImageEngine {

    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri) {
        // asBitmap decodes a single frame, so an animated GIF thumbnail shows as a still image.
        Glide.with(context)
            .asBitmap()
            .load(uri)
            .apply(RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop())
            .into(imageView)
    }

    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        // Without asBitmap Glide chooses the decoder itself, so an animated GIF plays in the
        // preview.
        Glide.with(context)
            .load(uri)
            .apply(RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).fitCenter())
            .into(imageView)
    }
}
