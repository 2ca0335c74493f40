/*
 * Hosts four tab pages (home, farm, cart, mine) in a pager that cannot be swiped, and keeps the
 * tab highlight and header title matched to the page shown. initView wires tab clicks and RxBus
 * "Main" events to showPage, which moves the pager, calls selectTab and sets the title. While
 * hasNoMS001 is true, tabs other than home show a login prompt instead. One back press arms an
 * exit, and a second press within 3 seconds ends the process.
 */
package com.melroto.nongjilianmeng

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melroto.nongjilianmeng.cart.CartFragment
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.BaseFragment
import com.melroto.nongjilianmeng.common.hasNoMS001
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.startActivityWithIntent
import com.melroto.nongjilianmeng.farm.FarmFragment
import com.melroto.nongjilianmeng.home.HomeFragment
import com.melroto.nongjilianmeng.login.LoginActivity
import com.melroto.nongjilianmeng.mine.MineFragment
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.RxBus
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 主界面
 */
class MainActivity : BaseActivity() {

    private var currentTab = 0
    var pageTitle = "农基联盟"
    /**
     * Stays true from the first back press until the handler message arrives 3000 ms later; a back
     * press while it is true exits.
     */
    var exitPending = false
    private var selectedTab: ViewGroup? = null

    private fun readVersionName(): String {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return packageInfo.versionName
    }

    /** 版本名 */
    private val version: String by lazy { readVersionName() }

    /**
     * Any message clears exitPending; onKeyDown posts message 0 with a 3000 ms delay.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            exitPending = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_activity_main)
    }

    override fun initView() {
        findViewById<ImageView>(R.id.img_head_left).visibility = View.GONE
        findViewById<TextView>(R.id.tv_head_title).text = pageTitle

        val linMainList = listOf<ViewGroup>(
            findViewById<LinearLayout>(R.id.lin_main_home),
            findViewById<LinearLayout>(R.id.lin_main_farm),
            findViewById<LinearLayout>(R.id.lin_main_cart),
            findViewById<LinearLayout>(R.id.lin_main_mine)
        )

        val fragments = listOf<BaseFragment>(
            HomeFragment(),
            FarmFragment(),
            CartFragment(),
            MineFragment()
        )

        findViewById<NoScrollViewPager>(R.id.vp_main_home).apply {
            setScrollable(false)
            adapter = VpMainAdapter(supportFragmentManager, fragments)
            // With four pages, a limit of 4 keeps every other page in range of whichever page is
            // shown, so all four fragments stay alive once they are created.
            offscreenPageLimit = 4
        }

        // Sets selectedTab and highlights the home tab before any click.
        selectTab(linMainList[0])
        findViewById<NoScrollViewPager>(R.id.vp_main_home).setCurrentItem(0)

        linMainList.forEachIndexed { index, linearLayout ->
            linearLayout.setOnClickListener {
                // While hasNoMS001 is true, every tab but home shows a login prompt and the page
                // does not change.
                if (hasNoMS001 && index > 0) {
                    // Choosing 去登录 opens LoginActivity; 取消 uses NoOpClickListener, so the dialog
                    // just closes.
                    AlertDialog.Builder(this)
                        .setTitle("温馨提示").setMessage("您还未登录，请登录")
                        .setNegativeButton(
                            "去登录"
                        ) { _, _ -> startActivityWithIntent(LoginActivity::class.java) }
                        .setNeutralButton("取消", NoOpClickListener).show()
                } else {
                    showPage(index, linearLayout)
                }
            }
        }

        // 注册界面切换事件
        RxBus.getInstance().toObservable("Main", MutableMap::class.java)
            .subscribe(object : Observer<MutableMap<*, *>> {
                override fun onComplete() {

                }

                // The subscription is stored in the inherited disposables rather than held here.
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                // Every event on the "Main" topic switches to the farm page, whatever the map
                // contains.
                override fun onNext(map: MutableMap<*, *>) {
                    val type = map["type"] as String
                    /** 跳转到农场页 */
                    showPage(1, linMainList[1])
                }

                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * Example: back at 0 s sets exitPending and shows the toast. Back again at 2 s finds it true
     * and exits. Back at 4 s instead finds it cleared by the handler and starts over. Only the
     * back key is handled, and the method returns false for every key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitPending) {
                exitPending = true
                showShortToast("再按一次退出程序")
                handler.sendEmptyMessageDelayed(0, 3000)
            } else {
                finish()
                // finish alone would close this activity only; System.exit(0) also ends the
                // process.
                System.exit(0)
            }
        }
        return false
    }

    /** Shows page [index], highlights its [tab] and sets its title. */
    private fun showPage(index: Int, tab: ViewGroup) {
        findViewById<NoScrollViewPager>(R.id.vp_main_home).apply {
            setCurrentItem(index)
        }
        selectTab(tab)
        currentTab = index
        // An index outside 0..3 keeps the previous page's title.
        when (currentTab) {
            0 -> pageTitle = "农基联盟"
            1 -> pageTitle = "农场"
            2 -> pageTitle = "购物车"
            3 -> pageTitle = "个人中心"
        }
        findViewById<TextView>(R.id.tv_head_title).text = pageTitle

        findViewById<NoScrollViewPager>(R.id.vp_main_home).setCurrentItem(index)

        LogUtil.log("==currentTabIndex$currentTab")
    }

    /**
     * Marks the first two children of tab as selected and clears them on the tab that was selected
     * before. Selecting the current tab again returns early and changes nothing. Children 0 and 1
     * are both read, so tab needs at least two children.
     */
    fun selectTab(tab: ViewGroup) {
        selectedTab?.apply {
            if (this == tab) return
            else {
                getChildAt(0).isSelected = false
                getChildAt(1).isSelected = false
            }
        }

        tab.getChildAt(0).isSelected = true
        tab.getChildAt(1).isSelected = true

        selectedTab = tab
    }
}
