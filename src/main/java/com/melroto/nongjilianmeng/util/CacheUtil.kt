/*
 * Measures and empties the app's internal cache directory, plus the external one while external
 * storage is mounted. Both walk the tree: folderSize adds up file lengths recursively, and
 * deleteContents removes each child so the directories themselves remain.
 */
package com.melroto.nongjilianmeng.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.util.Locale

/**
 * 描述：应用缓存（内部cache目录与外部cache目录）的大小统计与清除
 */
object CacheUtil {

    /** 缓存总大小，如"0K"、"1.25M" */
    @JvmStatic
    fun getTotalCacheSize(context: Context): String {
        var size = folderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            size += folderSize(context.externalCacheDir)
        }
        return formatSize(size)
    }

    /** 清空缓存目录下的全部内容，目录本身保留 */
    @JvmStatic
    fun clearAllCache(context: Context) {
        deleteContents(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteContents(context.externalCacheDir)
        }
    }

    private fun folderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0L
        if (file.isFile) return file.length()
        // listFiles returns null for a directory it cannot read, which counts as 0.
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0L
    }

    private fun deleteContents(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        // Fewer than 1024 bytes gives "0K". For example, 3145728 bytes is 3072 KB, then 3 MB, so
        // the result is "3.00M".
        if (kb < 1) return "0K"
        val mb = kb / 1024
        if (mb < 1) return String.format(Locale.CHINA, "%.2fK", kb)
        val gb = mb / 1024
        if (gb < 1) return String.format(Locale.CHINA, "%.2fM", mb)
        return String.format(Locale.CHINA, "%.2fG", gb)
    }
}
