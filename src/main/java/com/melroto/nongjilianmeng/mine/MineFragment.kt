/*
 * Drives the personal-center screen. initViews wires the tiles to destination screens or dialogs.
 * refreshToken loads the pool figures and member data from the server and refills the header from
 * MS001, MS002, MS008 and UDF06. Each request shows a loading dialog and registers its
 * subscription in disposables. On failure or a nonzero code it toasts the message; on code 0 it
 * hands the data to an update method. updateMemberInfo writes the returned fields to prefer, sets
 * badges and counters, and re-binds the write-off and pickup tiles. The QR dialogs share
 * saveImageWithPermission, which captures a view as a bitmap and saves it through BitmapSaver.
 */
package com.melroto.nongjilianmeng.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseFragment
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.MS002
import com.melroto.nongjilianmeng.common.MS008
import com.melroto.nongjilianmeng.common.UDF06
import com.melroto.nongjilianmeng.common.prefer
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.common.startActivityWithIntent
import com.melroto.nongjilianmeng.farm.activity.MyWalletRecordActivity
import com.melroto.nongjilianmeng.home.activity.ProductListActivity
import com.melroto.nongjilianmeng.mine.activity.BindingPhoneActivity
import com.melroto.nongjilianmeng.mine.activity.LeaderboardActivity
import com.melroto.nongjilianmeng.mine.activity.MyOrderActivity
import com.melroto.nongjilianmeng.mine.activity.MyTeamActivity
import com.melroto.nongjilianmeng.mine.activity.MyToolActivity
import com.melroto.nongjilianmeng.mine.activity.SystemSettingsActivity
import com.melroto.nongjilianmeng.mine.activity.VideoTutorialsActivity
import com.melroto.nongjilianmeng.mine.activity.WriteOffActivity
import com.melroto.nongjilianmeng.mine.adapter.StoreManagementDialogAdapter
import com.melroto.nongjilianmeng.model.HenCashPoolBean
import com.melroto.nongjilianmeng.model.InitShopBean
import com.melroto.nongjilianmeng.model.MemberInfoBean
import com.melroto.nongjilianmeng.model.ShopJudgeBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.shop.ShopApplyActivity
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.BitmapSaver
import com.melroto.nongjilianmeng.util.ui.ImageLoader

import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.dialog_merchant_center_center.view.*
import kotlinx.android.synthetic.main.dialog_qrcode_savecode.view.*
import kotlinx.android.synthetic.main.dialog_store_management.view.*
import kotlinx.android.synthetic.main.fragment_mine.*

import java.util.HashMap

/**
 * Content comes from fragment_mine, inflated in onCreateView. Views are reached through synthetic
 * properties, so initViews and the update methods can only run while that view exists.
 */
class MineFragment : BaseFragment() {
    /**
     * Only attaches click listeners and loads no data. The counters are filled later by the update
     * methods once refreshToken's requests succeed.
     */
    override fun initViews() {

        //点击二维码
        img_mine_ewm.setOnClickListener {
            loadMemberQrCode()
        }

        tv_mine_goPhone.setOnClickListener {
            startActivityWithIntent(BindingPhoneActivity::class.java)
        }
        //排行榜
        img_mine_phb.setOnClickListener {
            startActivityWithIntent(LeaderboardActivity::class.java)
        }
        //点击基宝池
        lin_mine_jibao_num.setOnClickListener{
            // The wallet tiles all open MyWalletRecordActivity and differ only in their title and
            // type extras: 15 here, then 12, 14, 01 and 99 below.
            val intent = Intent()
            intent.putExtra("title", "基宝池")
            intent.putExtra("type", "15")
            startActivityWithIntent(MyWalletRecordActivity::class.java,intent)
        }

        //点击我的基宝
        rel_mine_jibao.setOnClickListener{
            val intent = Intent()
            intent.putExtra("title", "我的基宝")
            intent.putExtra("type", "12")
            startActivityWithIntent(MyWalletRecordActivity::class.java,intent)
        }

        //点击我的蛋券
        rel_mine_danquan.setOnClickListener{
            val intent = Intent()
            intent.putExtra("title", "我的蛋券")
            intent.putExtra("type", "14")
            startActivityWithIntent(MyWalletRecordActivity::class.java,intent)
        }

        //点击我的基珍
        rel_mine_jizhen.setOnClickListener{
            val intent = Intent()
            intent.putExtra("title", "我的基珍")
            intent.putExtra("type", "01")
            startActivityWithIntent(MyWalletRecordActivity::class.java,intent)
        }

        //点击在途基珍
        rel_mine_zaitujizhen.setOnClickListener{
            val intent = Intent()
            intent.putExtra("title", "在途基珍")
            intent.putExtra("type", "99")
            startActivityWithIntent(MyWalletRecordActivity::class.java,intent)
        }

        //点击我的订单
        lin_mine_order1.setOnClickListener{
            // The five order tiles share MyOrderActivity and pass the status label itself, such as
            // 全部 or 待付款, as the type extra rather than a code.
            val intent = Intent()
            intent.putExtra("type", "全部")
            startActivityWithIntent(MyOrderActivity::class.java,intent)
        }
        //待支付
        lin_mine_order2.setOnClickListener{
            val intent = Intent()
            intent.putExtra("type", "待付款")
            startActivityWithIntent(MyOrderActivity::class.java,intent)
        }
        //待发货
        lin_mine_order3.setOnClickListener{
            val intent = Intent()
            intent.putExtra("type", "待发货")
            startActivityWithIntent(MyOrderActivity::class.java,intent)
        }
        //待收货
        lin_mine_order4.setOnClickListener{
            val intent = Intent()
            intent.putExtra("type", "待收货")
            startActivityWithIntent(MyOrderActivity::class.java,intent)
        }
        //已完成
        lin_mine_order5.setOnClickListener{
            val intent = Intent()
            intent.putExtra("type", "已完成")
            startActivityWithIntent(MyOrderActivity::class.java,intent)
        }
        //去团队
        lin_mine_tuandui.setOnClickListener{
            startActivityWithIntent(MyTeamActivity::class.java)
        }

        //个人工具
        lin_personal_tool.setOnClickListener {
            startActivityWithIntent(MyToolActivity::class.java)
        }

        //去公众号
        lin_mine_gzh.setOnClickListener {
            // Opens the dialog with a bundled QR drawable, so no request is made, unlike the
            // member QR code.
            showSaveQrDialog()
        }

        //系统设置
        lin_mine_xtsz.setOnClickListener {
            startActivityWithIntent(SystemSettingsActivity::class.java)
        }

        //视频教程
        lin_mine_spjc.setOnClickListener {
            startActivityWithIntent(VideoTutorialsActivity::class.java)
        }

    }

    /**
     * Calls super first, then starts the pool and member requests and repaints the header.
     * refreshHeader runs right after the two requests are started and is not chained to their
     * results.
     */
    override fun refreshToken() {
        super.refreshToken()
        loadHenCashPool()
        loadMemberInfo()
        refreshHeader()
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }


    /**
     * Created once on first use and reused by every shop-selection dialog; setting items replaces its
     * contents each time.
     */
    private val adapterShop: StoreManagementDialogAdapter by lazy { StoreManagementDialogAdapter(R.layout.item_dialog_store_management) }
    //核销店铺
    private fun handleShopList(shops: List<InitShopBean>) {
        // With exactly one shop, its ShopID is saved under "ShopID" and WriteOffActivity opens
        // directly. With two or more, the user picks in showShopSelectDialog, which saves the same
        // key. apply updates the in-memory preferences before returning, so the next screen can
        // read the new value.
        if (shops.size == 1) {
            prefer.edit()
                .putString("ShopID", shops.first().ShopID)
                .apply()
            startActivityWithIntent(WriteOffActivity::class.java)
        } else {
            showShopSelectDialog(shops)
        }
    }

    private fun updateHenCashPool(henCashPoolBean: HenCashPoolBean) {
        // Progress is the remaining count over the fixed total of 10000000. For example,
        // sys_HenCashPool 2500000 shows "2500000/10000000" and sets progress to 0.25.
        tv_mine_sys_HenCashPool.text =
            "当前剩余基宝数: ${henCashPoolBean.sys_HenCashPool}/10000000"
        tpb_mine_apps.setProgress(henCashPoolBean.sys_HenCashPool.toDouble() / 10000000)

        // These three values are shown exactly as received, with no formatting or units.
        lin_mine_MemberHenCash.text = henCashPoolBean.MemberHenCash
        lin_mine_sysHenCashAmount.text = henCashPoolBean.sys_HenCashAmount
        lin_mine_Price.text = henCashPoolBean.Price
    }

    /**
     * 查询基宝池数据
     */
    private fun loadHenCashPool() {
        // The pool query posts an empty form, so the response is the same for every member.
        val dialog = showLoadingDialog()
        val paras: MutableMap<String, String> = HashMap()
        ApiClient.getInstance().postForm("Sys", "HenCashPool", paras)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<HenCashPoolBean>>(activity!!, dialog) {
                override fun onSubscribed(d: Disposable) {
                    // Adds the subscription to the fragment's disposables so it is tracked with
                    // the other requests.
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<HenCashPoolBean>) {
                    LogUtil.log(bean.toString())
                    // Only code 0 counts as success. Any other code shows the server message and
                    // leaves the views unchanged.
                    if (bean.code == 0) {
                        updateHenCashPool(bean.data)
                    } else {
                        showShortToast(bean.message)
                    }
                }
            })
    }


    /**
     * 查询核销店铺
     */
    private fun loadShopList() {
        val dialog = showLoadingDialog()
        val paras: MutableMap<String, String> = HashMap()
        // Unlike the signed requests below, this goes out as a plain form carrying MS001 as
        // shopid.
        paras["shopid"] = MS001

        ApiClient.getInstance().postForm("Login", "ShopJudge", paras).compose(
            LoadingTransformer.create(dialog)
        )
            .subscribe(object : ResultObserver<BaseResultBean<List<InitShopBean>>>(activity!!, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<List<InitShopBean>>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        // An empty list is dropped silently, with no dialog, toast or navigation.
                        // Because of this, handleShopList never sees zero shops.
                        if (!bean.data.isEmpty()) {
                            handleShopList(bean.data)
                        }

                    } else {
                        showShortToast(bean.message)
                    }
                }
            })
    }

    /**
     * 查询自己的基宝、蛋券、基珍、待转基宝数量
     */
    private fun loadMemberInfo() {
        val dialog = showLoadingDialog()
        // Builds a signed request with para1 = MS001 and para2 = "Hen". signRequest is called only
        // after basedata is complete, so it works on the final fields.
        val paras = BaseRequestBean<Any>()
        val data = BaseData()
        data.para1 = MS001
        data.para2 = "Hen"
        paras.basedata = data
        paras.signRequest()
        LogUtil.log("==baseBean$paras")
        ApiClient.getInstance().request("Member", "MemberInfo", paras)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(activity!!, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        updateMemberInfo(bean.data)
                    } else {
                        showShortToast(bean.message)
                    }
                }
            })
    }

    /**
     * 个人中心二维码
     */
    private fun loadMemberQrCode() {
        // para1 "M", para2 MS001 and para3 "MemberQrCode" are sent to SysUrl. On code 0 the
        // returned string is used as the image address in showQrDialog.
        val loading = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        baseData.para1 = "M"
        baseData.para2 = MS001
        baseData.para3 = "MemberQrCode"
        baseBean.basedata = baseData
        baseBean.signRequest()

        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Sys", "SysUrl", baseBean)
            .compose(LoadingTransformer.create(loading))
            .subscribe(object : ResultObserver<BaseResultBean<String>>(activity!!, loading) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<String>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        showQrDialog(bean.data)
                    } else {
                        showShortToast(bean.message)
                    }
                }
            })
    }

    /**
     * 刷新头像和名称
     */
    private fun refreshHeader() {
        // The avatar loads only when UDF06 is non-empty; an empty value leaves the view's current
        // image in place.
        if (UDF06 != "") {
            ImageLoader.loadImage(civ_mine_logo, UDF06)
        }
        tv_mine_MS002.text = MS002
        tv_mine_MS001.text = "ID:${MS001}"

        // With a number present, the bind link is hidden and the text's listener is cleared, which
        // removes a listener set by an earlier empty-number refresh. With MS008 empty, the text
        // itself also opens BindingPhoneActivity, alongside tv_mine_goPhone.
        if (MS008 != "") {
            //显示更改手机号
            tv_mine_MS008.text = MS008
            tv_mine_goPhone.visibility = View.GONE
            tv_mine_MS008.setOnClickListener(null)
        } else {
            //不显示手机号  显示去绑定手机号
            tv_mine_MS008.text = "未绑定手机号"
            tv_mine_goPhone.visibility = View.VISIBLE
            tv_mine_MS008.setOnClickListener {
                startActivityWithIntent(BindingPhoneActivity::class.java)
            }

        }
    }


    private fun updateMemberInfo(memberInfoBean: MemberInfoBean) {
        // Saves the four returned fields into prefer under keys named after them, in a single
        // apply.
        prefer.edit().putString("MS001", memberInfoBean.MS001)//账号
            .putString("MS002", memberInfoBean.MS002)//名字
            .putString("MS008", memberInfoBean.MS008)//手机号
            .putString("UDF06", memberInfoBean.UDF06)
            .apply()

        if (!memberInfoBean.mstype.isNullOrEmpty()) {
            lin_mine_mstype.visibility = View.VISIBLE
            tv_mine_mstype.text = memberInfoBean.mstype
        } else {
            lin_mine_mstype.visibility = View.GONE
        }

        // M004 takes precedence and always shows the fixed label 提货点. Otherwise membergrade shows
        // only when it is non-null and mstype is empty, so outside M004 the two badges never
        // appear together.
        if (memberInfoBean.MS007 == "M004") {
            lin_mine_membergrade.visibility = View.VISIBLE
            tv_mine_membergrade.text = "提货点"
        } else {
            if (memberInfoBean.membergrade != null && memberInfoBean.mstype.isNullOrEmpty()) {
                lin_mine_membergrade.visibility = View.VISIBLE
                tv_mine_membergrade.text = memberInfoBean.membergrade
            } else {
                lin_mine_membergrade.visibility = View.GONE
            }
        }


        // Units are appended to the numbers; for example, hencash 5 shows "5个" and eggcoupon 3
        // shows "3张".
        tv_mine_hencash.text = "${memberInfoBean.hencash}个"
        tv_mine_eggcoupon.text = "${memberInfoBean.eggcoupon}张"
        tv_mine_cash.text = "${memberInfoBean.cash}只"
        tv_mine_nogivecash.text = "${memberInfoBean.nogivecash}只"
        // The write-off tile is visible only when m004qty is positive. Its listener below is set
        // either way.
        if (memberInfoBean.m004qty > 0) {
            //显示核销
            lin_mine_hexiao.visibility = View.VISIBLE
        } else {
            //不显示核销
            lin_mine_hexiao.visibility = View.GONE
        }



        // This listener is replaced on every updateMemberInfo call, so repeated refreshes don't
        // stack handlers.
        lin_mine_hexiao.setOnClickListener {
            loadShopList()
        }

        // The listener captures this memberInfoBean, so it acts on the latest response. Non-M004
        // members go to the product list with property 3 and membergrade M004; M004 members go
        // through checkShopApply.
        lin_mine_tihuodian.setOnClickListener {
            if (memberInfoBean.MS007 != "M004") {
                val intent = Intent(activity, ProductListActivity::class.java)
                intent.putExtra("classifyno", "")
                intent.putExtra("ClassifyName", "")
                intent.putExtra("property", "3")
                intent.putExtra("membergrade", "M004")
                startActivity(intent)
            } else {

                //判断是否申请入驻
                checkShopApply()

            }
        }
    }

    /**
     * 查询M004可不可以申请开店铺
     */
    private fun checkShopApply() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        baseData.para1 = MS001
        baseBean.basedata = baseData
        baseBean.signRequest()

        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Manager", "ShopJudge", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ShopJudgeBean>>(activity!!, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<ShopJudgeBean>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {

                        // On code 0 there are three outcomes. Null data opens ShopApplyActivity
                        // with type Add. Data whose Status isn't "Y" opens it with type Edit.
                        // Status "Y" does nothing.
                        if (bean.data == null) {
                            //显示申请

                            val intent = Intent()
                            intent.putExtra("type", "Add")//新增店铺
                            startActivityWithIntent(ShopApplyActivity::class.java, intent)
                        } else {
                            if (bean.data.Status != "Y") {
                                val intent = Intent()
                                intent.putExtra("type", "Edit")//创建过提货店铺类型
                                startActivityWithIntent(ShopApplyActivity::class.java, intent)
                            }
                        }
                    } else {
                        showShortToast(bean.message)
                    }
                }
            })
    }

    /**
     * 核销店铺弹窗
     */
    private fun showShopSelectDialog(shops: List<InitShopBean>) {
        // The shared adapterShop gets new items and a new onItemClick on every call, so a row
        // click always dismisses the dialog built here. Picking a row stores its ShopID and opens
        // WriteOffActivity before dismissing.
        val dialogView =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_store_management, null, false)
        val dialog = AlertDialog.Builder(activity!!).setView(dialogView).create()
        dialogView.rv_dialog_store_management_list.layoutManager =
            LinearLayoutManager(activity)
        dialogView.rv_dialog_store_management_list.adapter = adapterShop
        adapterShop.items = shops
        adapterShop.onItemClick = {
            prefer.edit()
                .putString("ShopID", it.ShopID)
                .apply()
            startActivityWithIntent(WriteOffActivity::class.java)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 保存公众号二维码
     */
    private fun showSaveQrDialog() {
        val dialogView =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_qrcode_savecode, null, false)
        // A long press saves the image view but passes no dialog, so this dialog stays open after
        // saving.
        val dialog = android.app.AlertDialog.Builder(activity).setView(dialogView).create()
        dialogView.img_dialog_my_order_qrcode.setImageResource(R.drawable.icon_qr_half_hen)
        dialogView.img_dialog_my_order_qrcode.setOnLongClickListener {
            // Looks up the same view the synthetic property already points to, typed as ImageView
            // for the capture.
            val view = dialogView.findViewById<ImageView>(R.id.img_dialog_my_order_qrcode)
            saveImageWithPermission(view)
            true
        }

        dialog.show()
    }

    /**
     * 显示二维码弹窗
     */
    private fun showQrDialog(url: String) {
        // The window gets a transparent background, zero decor padding and wrap-content size, so
        // only the inflated layout is visible around the QR image.
        val dialogView =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_merchant_center_center, null, false)
        val dialog =
            android.app.AlertDialog.Builder(activity!!, R.style.QrDialogStyle).setView(dialogView)
                .create()
        val window = dialog.window!!
        val attributes = window.attributes
        window.setBackgroundDrawableResource(R.color.transparent)
        window.decorView.setPadding(0, 0, 0, 0)
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = attributes
        // The URL image is loaded after show. The save button captures the RelativeLayout
        // rel_dialog_merchant_center_btn rather than the image view alone, and passes the dialog
        // so it closes on success.
        dialog.show()
        ImageLoader.loadImage(dialogView.findViewById(R.id.img_dialog_merchant_center_erm), url)
        dialogView.img_dialog_merchant_center_btn.setOnClickListener {
            val view = dialogView.findViewById<RelativeLayout>(R.id.rel_dialog_merchant_center_btn)
            saveImageWithPermission(view, dialog)
        }
    }


    /**
     * CheckResult is suppressed because the permission subscription's Disposable is not kept.
     */
    @SuppressLint("CheckResult")
    private fun saveImageWithPermission(view: View, dialog: android.app.AlertDialog? = null) {
        // From API 23, storage permissions must be granted at runtime. RxPermissions emits a
        // single boolean that is true only when both are granted. Below 23 they are granted at
        // install, so saving goes straight through.
        if (Build.VERSION.SDK_INT >= 23) {
            RxPermissions(activity!!)
                .request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe {
                    if (it) {
                        saveImage(view, dialog)
                    } else showShortToast("保存图片需申请外部存储权限")
                }
        } else {
            saveImage(view, dialog)
        }
    }

    /**
     * The dialog, if any, is dismissed only on success, so the user can retry after a failure.
     */
    private fun saveImage(view: View, dialog: android.app.AlertDialog?) {
        if (BitmapSaver.saveToGallery(activity, captureView(view))) {
            showShortToast("保存图片成功")
            dialog?.dismiss()
        } else {
            showShortToast("保存图片失败，请稍后重试")
        }
    }

    //截图
    private fun captureView(view: View?): Bitmap? {
        // Re-measures the view with EXACTLY specs at its current width and height and lays it out
        // at its current position. It then takes a bitmap of measuredWidth × measuredHeight from
        // the drawing cache, so a 300×400 view yields a 300×400 bitmap. A null view returns null.
        if (view != null) {
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            val w = View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
            val h = View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY)
            view.measure(w, h)
            view.layout(view.x.toInt(), view.y.toInt(), view.x.toInt() + view.measuredWidth, view.y.toInt() + view.measuredHeight)
            // The bitmap is taken from the cache before the next lines disable and destroy it.
            val bmp = Bitmap.createBitmap(view.drawingCache, 0, 0, view.measuredWidth, view.measuredHeight)
            view.isDrawingCacheEnabled = false
            view.destroyDrawingCache()
            return bmp
        }
        return null
    }

}
