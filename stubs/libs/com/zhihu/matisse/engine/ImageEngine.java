/*
 * Stand-in for Matisse's image engine interface (com.zhihu.matisse.engine.ImageEngine), which is
 * not served. Only the two loads the picker makes are kept: grid thumbnails and the full preview
 * image, with the library's own parameter lists.
 */
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {

    /** Loads a square thumbnail of {@code resize} px for the media grid. */
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** Loads the full image for the preview page, resized to at most resizeX x resizeY px. */
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
