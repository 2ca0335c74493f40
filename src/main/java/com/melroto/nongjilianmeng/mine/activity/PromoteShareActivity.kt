/*
 * Shows a swipeable pager of promotion posters fetched from the server, and shares the poster on
 * screen to WeChat or WeChat Moments. initView sets up the header and starts fetchPosterList,
 * which builds and signs a request and sends it behind a loading dialog. On result code 0 it hands
 * the poster list to setupPosterPager. That method builds one page per poster and attaches the
 * share handlers, which pass the poster at the pager's current index to sharePoster. The share
 * buttons get handlers only after a successful fetch.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.mine.adapter.GuideViewAdapter
import com.melroto.nongjilianmeng.model.ADInfoBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.ImageLoader
import com.melroto.nongjilianmeng.util.ui.RotationPageTransformer
import io.reactivex.disposables.Disposable
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.OnekeyShareTheme
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

// 活动：推广分享
class PromoteShareActivity : BaseActivity() {

    override fun initView() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_head_title).text = "推广分享"

        fetchPosterList()
    }

    private fun fetchPosterList() {
        // The same dialog handle goes to both the transformer and the observer, so they act on one
        // loading indicator.
        val loadingDialog = showLoadingDialog()
        //组装请求Bean
        val baseRequestBean = BaseRequestBean<Unit>()
        val baseData = BaseData()
        baseData.para1 = "M"
        baseData.para2 = MS001
        baseRequestBean.basedata = baseData
        // Signing runs only after basedata is attached, so any field it reads from the bean is
        // already set.
        baseRequestBean.signRequest()
        LogUtil.log("==baseBean" + baseRequestBean)

        //发送请求
        ApiClient.getInstance().request("Sys", "WxQrCode_Poster", baseRequestBean)
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(object : ResultObserver<BaseResultBean<ArrayList<ADInfoBean>>>(this, loadingDialog) {
                    override fun onSubscribed(d: Disposable) {
                        // The subscription is kept in the inherited disposables container rather
                        // than in a field of this class.
                        disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        this@PromoteShareActivity.showShortToast(msg)
                    }

                    override fun onSuccess(response: BaseResultBean<ArrayList<ADInfoBean>>) {
                        LogUtil.log(response.toString())
                        // A delivered response can still report a server-side error. Only code 0
                        // builds the pager; any other code shows the server's message instead.
                        if (response.code == 0) {
                            setupPosterPager(response.data)
                        } else {
                            this@PromoteShareActivity.showShortToast(response.message)
                        }
                    }
                })
    }

    /**
     * Pages are inflated in list order, so page i shows adList[i]. An empty list gives an empty
     * pager and share buttons that do nothing.
     */
    private fun setupPosterPager(adList: ArrayList<ADInfoBean>) {
        val imageViewList = ArrayList<View>()
        for (adInfoBean in adList) {
            val view = layoutInflater.inflate(R.layout.item_promote_share, null)
            val imageView = view.findViewById<ImageView>(R.id.img_item_promote_share)
            ImageLoader.loadImage(imageView, adInfoBean.PicAddress1!!)
            imageViewList.add(view)
        }
        val adapter = GuideViewAdapter(imageViewList)
        findViewById<ViewPager>(R.id.vp_promote_share).adapter = adapter

        findViewById<ViewPager>(R.id.vp_promote_share).setPageTransformer(true, RotationPageTransformer())
        // Setting the limit to the poster count keeps every created page attached, so swiping back
        // never rebuilds a poster view. ViewPager raises values below 1, as with an empty list, to
        // its default.
        findViewById<ViewPager>(R.id.vp_promote_share).let { it.offscreenPageLimit = adList.size }

        // Pages were added one per ad in list order, so currentItem indexes adList directly; with
        // no posters there is nothing to share.
        findViewById<LinearLayout>(R.id.lin_promote_share_wechat).setOnClickListener { adList.getOrNull(findViewById<ViewPager>(R.id.vp_promote_share).currentItem)?.let { sharePoster(Wechat.NAME, it) } }
        findViewById<LinearLayout>(R.id.lin_promote_share_wechatmoments).setOnClickListener { adList.getOrNull(findViewById<ViewPager>(R.id.vp_promote_share).currentItem)?.let { sharePoster(WechatMoments.NAME, it) } }
    }

    /**
     * Opens the share UI with the poster image and a fixed title. The callers always pass a
     * non-empty platform name; an empty one would leave no platform set.
     */
    private fun sharePoster(platform: String, adBean: ADInfoBean) {
        val oks = OnekeyShare()

        if (platform.isNotEmpty()) {
            oks.setPlatform(platform)
        }

        oks.setTheme(OnekeyShareTheme.CLASSIC)
        // Uses the dialog-style share UI.
        oks.setDialogMode(true)
        oks.disableSSOWhenAuthorize()
        oks.setImageUrl(adBean.PicAddress1)
        oks.setTitle("推广分享")

        oks.show(this)
    }

    /**
     * The layout must be set here, before initView runs, because every findViewById call in
     * initView depends on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promote_share)
    }
}
