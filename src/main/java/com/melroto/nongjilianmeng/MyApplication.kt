/*
 * Sets up services for the whole process when the application starts. It installs multidex before
 * the base context is attached. onCreate then stores the static app context and sets up APNG
 * loading, the video player factories, the Universal Image Loader caches, AMap location privacy
 * consent and X5 web settings. The class also owns a scheduled thread pool and exposes the app
 * context through the companion object.
 */
package com.melroto.nongjilianmeng

import android.annotation.SuppressLint
import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import com.amap.api.location.AMapLocationClient
import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory
import com.dueeeke.videoplayer.player.AndroidMediaPlayerFactory
import com.dueeeke.videoplayer.player.VideoViewConfig
import com.dueeeke.videoplayer.player.VideoViewManager
import com.github.sahasbhop.apngview.ApngImageLoader
import com.melroto.nongjilianmeng.util.AppConfigProvider
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.nostra13.universalimageloader.core.download.BaseImageDownloader
import com.tencent.smtt.sdk.QbSdk
import org.apache.commons.lang3.concurrent.BasicThreadFactory
import java.util.concurrent.ScheduledThreadPoolExecutor

class MyApplication : MultiDexApplication(), AppConfigProvider {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        /**
         * Returns null until onCreate has run.
         */
        fun getAppContext(): Context? = appContext
    }

    private val namedThreadFactory = BasicThreadFactory.Builder().apply {
        namingPattern("example-schedule-pool-%d")
        daemon(true)
    }.build()
    /**
     * Five core threads come from namedThreadFactory. Each is named from the pattern with a
     * running number and is a daemon, so it does not keep the JVM alive.
     */
    val scheduledExecutor = ScheduledThreadPoolExecutor(5, namedThreadFactory)

    override fun attachBaseContext(base: Context?) {
        // Installs the secondary dex files before onCreate, so classes outside the main dex can
        // load from then on.
        MultiDex.install(base)
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext

        ApngImageLoader.getInstance().init(applicationContext)
        VideoViewManager.setConfig(
            VideoViewConfig.newBuilder()
                .setPlayerFactory(IjkPlayerFactory.create())
                .setPlayerFactory(ExoMediaPlayerFactory.create())
                .setPlayerFactory(AndroidMediaPlayerFactory.create())
                .build()
        )

        val config = ImageLoaderConfiguration.Builder(this).apply {
            memoryCacheExtraOptions(480, 800)
            diskCacheExtraOptions(480, 800, null)
            threadPoolSize(3)
            threadPriority(3)
            tasksProcessingOrder(QueueProcessingType.FIFO)
            denyCacheImageMultipleSizesInMemory()
            // For reference, the LRU cache is 2 * 1024 * 1024 = 2,097,152 bytes, the next line
            // asks for 3,145,728 bytes, and the line after asks for 13 percent of available
            // memory.
            memoryCache(LruMemoryCache(2 * 1024 * 1024))
            memoryCacheSize(3 * 1024 * 1024)
            memoryCacheSizePercentage(13)
            // The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes and holds at most 100 files,
            // which HashCodeFileNameGenerator names from each image URI's hash code.
            diskCacheSize(50 * 1024 * 1024)
            diskCacheFileCount(100)
            diskCacheFileNameGenerator(HashCodeFileNameGenerator())
            imageDownloader(BaseImageDownloader(this@MyApplication))
            defaultDisplayImageOptions(DisplayImageOptions.createSimple())
            writeDebugLogs()
        }.build()

        ImageLoader.getInstance().init(config)

        // 隐私合规
        AMapLocationClient.updatePrivacyShow(this, true, true)
        // Records that the privacy notice was shown and agreed to, ahead of any use of
        // AMapLocationClient.
        AMapLocationClient.updatePrivacyAgree(this, true)

        initX5Settings()
    }

    /**
     * 腾讯-X5-初始化操作
     * 设置初始化配置
     */
    private fun initX5Settings() {
        val settings: HashMap<String, Any> = HashMap()
        settings["use_speedy_classloader"] = true
        settings["use_dexloader_service"] = true
        QbSdk.initTbsSettings(settings)
    }
}
