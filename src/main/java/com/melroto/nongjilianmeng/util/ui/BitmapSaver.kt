/*
 * Writes a bitmap as a full-quality JPEG into the public Pictures directory under a timestamped
 * name, then asks the media scanner to index it. Any failure along the way is reported as false
 * rather than thrown.
 */
package com.melroto.nongjilianmeng.util.ui

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

/**
 * 描述：把图片保存到系统相册（外部存储Pictures目录）并通知媒体库扫描
 */
object BitmapSaver {

    /** @return 保存成功为true；context或bitmap为空、写文件失败为false */
    @JvmStatic
    fun saveToGallery(context: Context?, bitmap: Bitmap?): Boolean {
        if (context == null || bitmap == null) return false
        return try {
            @Suppress("DEPRECATION")
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // Creates the directory when it is missing; the save stops if it can be neither found
            // nor created.
            if (!dir.exists() && !dir.mkdirs()) return false
            // Millisecond timestamp name, so two saves within the same millisecond write to the
            // same file.
            val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
            // use closes the stream even when compress fails and the method returns false from
            // inside the block.
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) return false
            }
            // The scan runs asynchronously with no callback, so true is returned before the
            // gallery has indexed the file.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
            true
        } catch (e: Exception) {
            // Any exception, such as failing to open the output file, ends as false.
            false
        }
    }
}
