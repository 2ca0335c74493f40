/*
 * Loads images into ImageViews with Glide through three overloads. The overload with default
 * arguments prefixes relative paths with the server upload path. It then applies a shape transform
 * through applyShape, and through applyPlaceholder either a placeholder and error drawable or no
 * caching. The two-argument overload always center-crops with no memory or disk caching. The
 * three-argument overload uses Glide's defaults when isDefault is true and the uncached center
 * crop otherwise. A call with only a view and a URL resolves to the two-argument overload, not the
 * one with defaults.
 */
package com.melroto.nongjilianmeng.util.ui

import android.support.annotation.IntRange
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.util.net.ApiClient

/**
 * 描述：图片加载
 */
object ImageLoader {
    /**
     * @param shape 参看ImageView.ScaleType
     * @param corner 参看RoundedCorners(i)
     */
    @JvmStatic
    fun loadImage(view: ImageView, imgUrl: String, isDefault: Boolean = true, shape: String = "CenterCrop", @IntRange(from = 0) corner: Int = 10) {
        var url = imgUrl
        // Relative paths get the server's upload/ prefix, e.g. "pic/a.jpg" becomes prefix +
        // "pic/a.jpg". A path whose first four characters contain "http" is used as is. An empty
        // URL goes to Glide unchanged.
        if (url.isNotEmpty()) {
            val head = url.take(4)
            if (!head.contains("http")) {
                url = "${ApiClient.serverUrl}upload/$url"
            }
        }

        // run passes fresh options into applyShape, which returns them transformed; the
        // placeholder choice is then applied on top of that result.
        Glide.with(view.context).load(url).apply(RequestOptions().run {
            applyShape(this, shape, corner)
        }.applyPlaceholder(isDefault)).into(view)
    }

    @JvmStatic
    fun loadImage(view: ImageView, imgUrl: String) {
        Glide.with(view.context).load(imgUrl).apply(createBaseOptions()).into(view)
    }

    @JvmStatic
    fun loadImage(view: ImageView, imgUrl: String, isDefault: Boolean) {
        // Here isDefault true loads with no RequestOptions at all. In the overload with defaults,
        // the same flag adds a placeholder instead.
        if (isDefault) {
            Glide.with(view.context).load(imgUrl).into(view)
        } else {
            Glide.with(view.context).load(imgUrl).apply(createDefaultOptions()).into(view)
        }
    }

    /**
     * Center crop that skips the memory cache and disables disk caching, so every load fetches the
     * image again.
     */
    fun createBaseOptions(): RequestOptions {
        return RequestOptions().apply {
            centerCrop()
            skipMemoryCache(true)
            diskCacheStrategy(DiskCacheStrategy.NONE)
        }
    }

    /**
     * Same settings as createBaseOptions; each call returns a new RequestOptions.
     */
    fun createDefaultOptions(): RequestOptions {
        return RequestOptions().apply {
            centerCrop()
            skipMemoryCache(true)
            diskCacheStrategy(DiskCacheStrategy.NONE)
        }
    }

    fun applyShape(options: RequestOptions, shape: String, @IntRange(from = 0) corner: Int): RequestOptions {
        return options.apply {
            // A shape name not listed leaves the options as they were, so no transform is applied.
            // "CircularBead" center-crops, then rounds the corners with a radius of corner pixels,
            // for example 10.
            when (shape) {
                "CenterCrop" -> centerCrop()
                "CircleCrop" -> circleCrop()
                "CircularBead" -> transforms(CenterCrop(), RoundedCorners(corner))
                "FitCenter" -> fitCenter()
            }
        }
    }

    fun RequestOptions.applyPlaceholder(isDefault: Boolean): RequestOptions {
        // When true, default_img shows while loading and when loading fails. When false, there is
        // no placeholder and the image is never cached.
        return if (isDefault) {
            placeholder(R.drawable.default_img).error(R.drawable.default_img)
        } else {
            skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
        }
    }

}
