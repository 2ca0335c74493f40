/*
 * Shows a ranking list with five tabs, each tied to a rank code. initView wires the header and
 * list, loads rankings for the starting code "08" and highlights the first tab. Each tab click
 * then highlights itself through selectTab, stores a new code through setRankType and calls
 * loadRankings again. loadRankings sends a signed request with that code to "Sys"/"RankingList"
 * behind a loading dialog. On success it replaces the adapter's items and toggles an empty-state
 * image. rankType is the state these steps share, and it is read only when a request is built.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.mine.adapter.LeaderboardAdapter
import com.melroto.nongjilianmeng.model.RankingListBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_leaderboard.*

class LeaderboardActivity : BaseActivity() {
    // Rank code sent as para1 of every ranking request. It starts as "08", the same code the first
    // tab uses, so the first load matches the tab that is highlighted.
    private var rankType = "08"
    // Built lazily, on first access in initView, with the item layout it inflates per row.
    private val adapter by lazy { LeaderboardAdapter(R.layout.item_leaderboard) }

    private fun loadRankings() {
        // The same dialog is given to both LoadingTransformer and ResultObserver, so each of them
        // deals with this one request's dialog.
        val dialog = showLoadingDialog()
        val bean = BaseRequestBean<Any>()
        val data = BaseData()
        // The current rankType is copied in now, so a later setRankType call does not change a
        // request already sent.
        data.para1 = rankType
        bean.basedata = data
        bean.signRequest()
        LogUtil.log("==baseBean$bean")
        ApiClient.getInstance()
            .request("Sys", "RankingList", bean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<RankingListBean>>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    // Adds the subscription to the activity's shared disposables, together with
                    // those of earlier tab switches.
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    this@LeaderboardActivity.showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<ArrayList<RankingListBean>>) {
                    LogUtil.log(bean.toString())
                    // Code 0 is handled as success. Any other code shows the server message as a
                    // toast and leaves the list as it was.
                    if (bean.code == 0) {
                        // A null or empty ranking shows the empty-state image; otherwise the image
                        // is hidden.
                        if (bean.data.isNullOrEmpty()) {
                            img_rv_leaderboard.visibility = View.VISIBLE
                        } else {
                            img_rv_leaderboard.visibility = View.GONE
                        }
                        // Replaces the items wholesale rather than appending, so switching tabs
                        // drops the previous tab's ranking.
                        adapter.items = bean.data
                    } else {
                        this@LeaderboardActivity.showShortToast(bean.message)
                    }
                }
            })
    }

    // Only sets the layout; listeners and the first request are set up in initView.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaderboard)
    }

    override fun initView() {
        // 标题栏返回按钮
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "排行榜"

        rv_leaderboard.layoutManager = LinearLayoutManager(this)
        rv_leaderboard.adapter = adapter
        // The adapter receives the rank code only here, with the starting value "08".
        adapter.setRankType(rankType)
        loadRankings()
        selectTab(tv_leaderboard_all, view_leaderboard_all)
        // Every tab handler keeps the same order: highlight, store the code, then reload, because
        // loadRankings reads rankType as it builds the request. For example, tapping the payment
        // tab stores "09" and sends para1 "09".
        tv_leaderboard_all.setOnClickListener {
            selectTab(it as TextView, view_leaderboard_all)
            setRankType("08")
            loadRankings()
        }
        tv_leaderboard_payment.setOnClickListener {
            selectTab(it as TextView, view_leaderboard_payment)
            setRankType("09")
            loadRankings()

        }
        tv_leaderboard_consumption.setOnClickListener {
            selectTab(it as TextView, view_leaderboard_consumption)
            setRankType("10")
            loadRankings()
        }
        tv_leaderboard_Receipt.setOnClickListener {
            selectTab(it as TextView, view_leaderboard_Receipt)
            setRankType("11")
            loadRankings()

        }
        tv_leaderboard_completed.setOnClickListener {
            selectTab(it as TextView, view_leaderboard_completed)
            setRankType("12")
            loadRankings()
        }
    }

    @Suppress("SpellCheckingInspection")
    fun selectTab(textView: TextView, view: View) {
        val tvList = listOf<TextView>(
            tv_leaderboard_all,
            tv_leaderboard_payment,
            tv_leaderboard_consumption,
            tv_leaderboard_Receipt,
            tv_leaderboard_completed
        )
        val viewList = listOf<View>(
            view_leaderboard_all,
            view_leaderboard_payment,
            view_leaderboard_consumption,
            view_leaderboard_Receipt,
            view_leaderboard_completed
        )
        for (tv in tvList) {
            if (textView == tv) {
                textView.isSelected = true
            } else {
                tv.isSelected = false
            }
        }
        for (currentView in viewList) {
            if (view == currentView) {
                view.setBackgroundResource(R.color.blue)
            } else {
                currentView.setBackgroundResource(R.color.background)
            }
        }
    }

    // Only stores the code; loadRankings must be called afterwards to fetch the matching ranking.
    fun setRankType(type: String) {
        rankType = type
    }
}
