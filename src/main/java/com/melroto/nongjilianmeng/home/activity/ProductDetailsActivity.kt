/*
 * Shows one product's detail page and lets the user buy it or add it to the cart. initView sets up
 * the header and buttons and ends by calling requestSpecs, which posts a signed GoodsSpecList
 * request and passes the first returned entry to bindProductFrom. bindProductFrom fills the
 * slider, prices, stock and HTML detail, and wires the buy and cart buttons: one spec acts at
 * once, several open the spec dialog. The dialog and these buttons share the quantity field, which
 * is reset to 1 each time the dialog opens. Buying starts SubmitOrdersActivity with the chosen
 * spec, while adding to the cart posts GoodsServerCartAdd through addToCart.
 */
package com.melroto.nongjilianmeng.home.activity

import android.annotation.SuppressLint
import android.graphics.Paint
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.text.Html
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.buildIntent
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.home.adapter.ProductDetailsDailogAdapter
import com.melroto.nongjilianmeng.model.GoodsSpecListBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.ActivityRegistry
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.ImageLoader
import com.melroto.nongjilianmeng.util.ui.ScreenUtil
import com.melroto.nongjilianmeng.util.ui.SlideImage
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView

import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_product_details.*
import kotlinx.android.synthetic.main.dialog_product_details.view.*

class ProductDetailsActivity : BaseActivity() {
    // Read from the intent in initData and sent as para1 and para3 of the spec request.
    private var shopId = ""
    private var productNo = ""
    // Starts as the title passed in the intent and is replaced by the server's ProductName once
    // the specs arrive.
    private var productName = ""
    // A non-empty grade changes which purchase controls initView shows, and it is passed on to
    // SubmitOrdersActivity.
    var memberGrade=""
    // Shared by the dialog's minus and plus buttons and by every buy or cart action. Minus never
    // takes it below 1.
    var quantity = 1
    // Taken from the "type" extra, forwarded as BillSource to the order screen and compared in
    // buildCartAdd.
    var sourceType=""

    // Lazy because the synthetic views it wraps resolve only after setContentView in onCreate. Its
    // first use is in showSlides, after the layout is set.
    private val slideImage by lazy { SlideImage(vp_product_details, this, lin_vp_product_details) }
    // One adapter instance is reused by every spec dialog this activity opens.
    private val adapter by lazy { ProductDetailsDailogAdapter(R.layout.item_specs_details) }

    // Shows a loading dialog, builds and signs the spec request, and posts it to
    // Product/GoodsSpecList. The loading transformer ties the dialog to the request stream, and
    // the reply arrives in onSuccess or onFailure.
    private  fun requestSpecs() {
        val dialog = showLoadingDialog()
        val baseRequestBean = BaseRequestBean<String>().apply {

            basedata = BaseData().apply {
                para1 = shopId
                para2 = "03"
                para3 = productNo
                para5 = this@ProductDetailsActivity.MS001
            }
        }
        baseRequestBean.signRequest()

        LogUtil.log("==baseBean" + baseRequestBean)
        ApiClient.getInstance().request(classUrl = "Product",
            method = "GoodsSpecList", jsonBody = baseRequestBean).compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<GoodsSpecListBean>>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    // Kept in the activity's disposables collection rather than dropped.
                    disposables.add(d)
                }

                override fun onFailure(message: String) {
                    showShortToast(message)
                }

                override fun onSuccess(resultBean: BaseResultBean<ArrayList<GoodsSpecListBean>>) {
                    LogUtil.log(resultBean.toString())
                    // Code 0 means success. Any other code shows the server's message and leaves
                    // the page as it is.
                    if (resultBean.code == 0) {
                        // Only the first entry of data is shown; an empty list leaves the page
                        // unfilled.
                        resultBean.data.firstOrNull()?.let { bindProductFrom(it) }
                    } else {
                        showShortToast(resultBean.message)
                    }
                }
            })
    }

    // Each extra read here must be present. getStringExtra returns null for a missing key, and
    // assigning null to these non-null String properties throws.
    override fun initData() {
        super.initData()
        sourceType= intent.getStringExtra("type")
        shopId = intent.getStringExtra("shopid")
        productNo = intent.getStringExtra("ProductNo")
        productName = intent.getStringExtra("ProductName")
        memberGrade= intent.getStringExtra("membergrade")


    }

    override fun initView() {
        img_head_left.setOnClickListener {

            finish()
        }

        tv_head_title.text = productName
        // A member grade shows only the buy button. Without one, productNo picks the button label,
        // or switches to the cart row.
        if (memberGrade!="") {
            btn_product_details_buys.visibility = View.VISIBLE
            lin_product_details_cart.visibility= View.GONE
        }else {

            btn_product_details_buys.visibility = View.VISIBLE
            lin_product_details_cart.visibility= View.GONE

            // Three product numbers get the same buy label and a fourth gets another. Any other
            // number hides the buy button and shows the cart row instead.
            when (productNo) {
                "11010001" -> {
                    btn_product_details_buys.text = "我要兑换"
                }
                "11020001" -> {
                    btn_product_details_buys.text = "我要兑换"
                }
                "11030001" -> {
                    btn_product_details_buys.text = "我要兑换"
                }
                "11040001" -> {
                    btn_product_details_buys.text = "我要领养"
                }
                else -> {
                    btn_product_details_buys.visibility = View.GONE
                    lin_product_details_cart.visibility= View.VISIBLE

                }
            }
        }
        // Runs on every layout pass of the whole window, so a popup added later is still caught on
        // the next pass. Only the first view whose text matches is hidden.
        window.decorView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) { //去掉QQ浏览器的浮窗
                val popupViewList = java.util.ArrayList<View>()
                window.decorView
                    .findViewsWithText(popupViewList, "QQ浏览器",View.FIND_VIEWS_WITH_TEXT)
                if (popupViewList.size > 0) {
                    val popupView = popupViewList[0]
                    popupView.visibility = View.GONE
                }
            }
        })

        // Makes the slider area square with its side equal to the screen width. On a 1080 px wide
        // screen it becomes 1080 × 1080. Reassigning layoutParams makes the view lay itself out
        // again with the new size.
        rel_vp_product_details.apply {
            layoutParams.width = ScreenUtil.getScreenWidth(this@ProductDetailsActivity)
            layoutParams.height = ScreenUtil.getScreenWidth(this@ProductDetailsActivity)
            layoutParams = layoutParams
        }

        // The spec request starts last, after the header, buttons and slider size are set.
        requestSpecs()

    }


    // Copies one spec-list entry onto the page and installs the purchase click handlers. Because
    // the handlers capture this entry, later taps act on the specs from this response.
    private fun bindProductFrom(goodsSpecList: GoodsSpecListBean) {

        // A null picture list is treated as empty, so the slider gets no images.
        showSlides(goodsSpecList.listPic ?: emptyList(), goodsSpecList)


        productName = goodsSpecList.ProductName
        tv_head_title.text = productName


        tv_product_details_RetailPrice.text = "￥" + goodsSpecList.RetailPrice


        // A positive list price is shown struck through. Zero or a negative value clears the text.
        if (goodsSpecList.StanPurPrice>0) {
            tv_product_details_StanPurPrice.text = goodsSpecList.StanPurPrice.toString()
            // Adds strike-through to the paint flags already set on this text.
            tv_product_details_StanPurPrice.paint.flags = tv_product_details_StanPurPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }else{

            tv_product_details_StanPurPrice.text =""
        }
        tv_product_details_SellQty.text = "已售" + goodsSpecList.SellQty
        tv_product_details_ProductName.text = goodsSpecList.ProductName

        tv_product_details_InventoryQty.text = "库存:" + goodsSpecList.InventoryQty
        // Without a detail body the web view is neither set up nor loaded.
        if (goodsSpecList.GoodsDetail!=null){
            initX5WebView()
            setupWebSettings()

            // Html.fromHtml decodes entities and drops real tags. For example,
            // "&lt;p&gt;Hi&lt;/p&gt;" becomes the string "<p>Hi</p>", and the web view then
            // renders that as markup.
            val htmlDecode: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(goodsSpecList.GoodsDetail, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(goodsSpecList.GoodsDetail)
            }

            // With a null base URL, relative links in the detail have no page to resolve against.
            tenX5_webView.loadDataWithBaseURL(null,htmlDecode.toString(), "text/html", "utf-8", null)
        }



        // With no specs, or a null list, the tap does nothing. One spec is added to the cart at
        // once with the current quantity, and several open the dialog in cart mode.
        btn_product_details_join.setOnClickListener {
            if (goodsSpecList.listSpec != null && !goodsSpecList.listSpec.isEmpty()) {
                if ( goodsSpecList.listSpec.size == 1) {
                    addToCart( goodsSpecList.listSpec.first(),quantity)
                } else {
                    showSpecDialogFrom("join", goodsSpecList)
                }
            }
        }
        // Works like btn_product_details_buy below: one spec goes straight to
        // SubmitOrdersActivity, and several open the dialog in buy mode.
        btn_product_details_buys.setOnClickListener {
            if (  goodsSpecList.listSpec != null && !  goodsSpecList.listSpec.isEmpty()) {
                if ( goodsSpecList.listSpec.size == 1) {
                    buildIntent("spec",  goodsSpecList.listSpec.first(), SubmitOrdersActivity::class.java)
                        .apply { 
                            putExtra("type","ProductDetailsActivity")
                            putExtra("quantity",quantity.toString()) 
                            putExtra("BillSource",sourceType)
                            putExtra("membergrade",memberGrade)
                        }.let { startActivity(it) }
                } else {
                    showSpecDialogFrom("buy", goodsSpecList)
                }
            }
        }
        btn_product_details_buy.setOnClickListener {
            if (  goodsSpecList.listSpec != null && !  goodsSpecList.listSpec.isEmpty()) {
                if ( goodsSpecList.listSpec.size == 1) {
                    buildIntent("spec",  goodsSpecList.listSpec.first(), SubmitOrdersActivity::class.java)
                        .apply {
                            putExtra("type","ProductDetailsActivity")
                            putExtra("quantity",quantity.toString())
                            putExtra("BillSource",sourceType)
                            putExtra("membergrade",memberGrade)
                        }.let { startActivity(it) }
                } else {
                    showSpecDialogFrom("buy", goodsSpecList)
                }
            }
        }

        lin_product_details_shopCart.setOnClickListener {
        }
    }

    // Builds the body for GoodsServerCartAdd. memberno comes from MS001, the same source as
    // para5 in requestSpecs.
    private fun buildCartAdd(spec: GoodsSpecListBean.Spec, count: Int): GoodsServerCartAdd {
        return GoodsServerCartAdd().apply {
            if (sourceType=="LuckyMallFragment"){
                sourcefrom = "商城订单"
            }else{
                sourcefrom = "商城订单"
            }
            shopid = spec.shopid
            memberno = this@ProductDetailsActivity.MS001
            productno = spec.ProductNo
            quantity = count
            remark = ""
        }
    }

    // action equal to "buy" configures the dialog for purchase; any other value configures it for the
    // cart.
    private fun showSpecDialogFrom(action: String, goodsSpecList: GoodsSpecListBean) {
        // Builds a bottom sheet dialog for choosing a spec and quantity. Its confirm button either
        // starts the order screen or adds the item to the cart.
        val dialog = AlertDialog.Builder(this, R.style.Dialog_Mask_Bottom).create()
        val dialogView = View.inflate(this, R.layout.dialog_product_details, null)
        val window =  dialog.window
     
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Style_Anim_Dialog)
        dialog.setCanceledOnTouchOutside(true)
        // The content view is set after show(), because AlertDialog installs its own layout when
        // it is first shown and that would replace an earlier one.
        dialog.show()
        window.setContentView(dialogView)
        val lp = window.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Assigning flags replaces all other window flags and leaves only dim-behind. A dimAmount
        // of 0.5 darkens the page behind the dialog by half.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = 0.5f
        window.attributes = lp
        // Each opening starts again from 1, whatever an earlier dialog left behind.
        quantity = 1  
      
        // The header shows the product-level picture, price and name until a spec is tapped.
        with( goodsSpecList){
            if ( PicAddress1!=null) {
                ImageLoader.loadImage(dialogView.img_dialog_product_details_PicAddress,PicAddress1)
             }

            dialogView.tv_dialog_product_details_RetailPrice.text = "￥" + RetailPrice 
            dialogView.tv_dialog_product_details_ProductName.text =  ProductName.toString()
        } 
        dialogView.rv_dialog_product_details.layoutManager = GridLayoutManager(this, 3)
        dialogView.rv_dialog_product_details.adapter = adapter
        dialogView.rv_dialog_product_details.isNestedScrollingEnabled = false
        adapter.setRecyclerView(dialogView.rv_dialog_product_details)
        // Callers open the dialog only when listSpec is non-null with more than one entry, so the
        // non-null assertion holds.
        adapter.items = goodsSpecList.listSpec!!
        // Tapping a spec swaps in its picture, when it has one, along with its price and stock.
        // Stock of 12 with Unit "kg" shows "库存：12kg", and stock of 0 or less clears the line.
        adapter.onItemClick = {
            if (it.PicAddress1!=null) {
                ImageLoader.loadImage(dialogView.img_dialog_product_details_PicAddress,it.PicAddress1)
             }
    
            dialogView.tv_dialog_product_details_RetailPrice.text = "￥" + it.RetailPrice
      

            if (it.InventoryQty > 0) {
                dialogView.tv_dialog_product_details_InventoryQty.text = "库存：" + it.InventoryQty + goodsSpecList.Unit
            } else {
                dialogView.tv_dialog_product_details_InventoryQty.text = ""
            }
        }

        // Decrements down to a floor of 1, so 3 becomes 2 while 1 stays 1. Plus has no upper
        // limit.
        dialogView.tv_dialog_product_details_jian.setOnClickListener {

            if (quantity == 1) {
                quantity = 1
            } else {
                quantity -= 1
            }
            dialogView.tv_dialog_product_details_quantity.text = quantity.toString()
        }

        dialogView.tv_dialog_product_details_jia.setOnClickListener {
            quantity += 1
            dialogView.tv_dialog_product_details_quantity.text = quantity.toString()
        }
        // Buy mode needs a selected spec. It opens the order screen with the same extras as the
        // single-spec path and then closes the dialog.
        if (action == "buy") {
            dialogView.btn_dialog_product_details.text = "我要购买"
            dialogView.btn_dialog_product_details.setBackgroundResource(R.mipmap.button_orange4)
            dialogView.btn_dialog_product_details.setOnClickListener {
                if (adapter.getSelectedSpec() != null) {
                    buildIntent("spec", adapter.getSelectedSpec()!!, SubmitOrdersActivity::class.java)
                        .apply {
                            putExtra("type","ProductDetailsActivity")
                            putExtra("quantity",quantity.toString()) 
                            putExtra("BillSource",sourceType)
                            putExtra("membergrade",memberGrade)
                            
                        }.let { startActivity(it) }
                    dialog.dismiss()
                } else {
                    showShortToast("还未选择规格")
                }
            }
        } else {
            // Cart mode adds the selected spec with the current quantity and closes the dialog.
            // With nothing selected, it shows a toast and the dialog stays open.
            dialogView.btn_dialog_product_details.text = "加入购物车"
            dialogView.btn_dialog_product_details.setBackgroundResource(R.mipmap.button_orange3)
            dialogView.btn_dialog_product_details.setOnClickListener {
                if (adapter.getSelectedSpec() != null) {
                    if (adapter.getSelectedSpec()!!.Status == "Y") {
                        addToCart(adapter.getSelectedSpec()!!, quantity)
                        dialog.dismiss()
                    } else {
                        addToCart(adapter.getSelectedSpec()!!, quantity)
                        dialog.dismiss()
                    }
                } else {
                    showShortToast("还未选择规格")
                }
            }
        }
    }

    // An empty picture list gives the slider no images. pics order is kept as the slide order.
    private fun showSlides(pics: List<GoodsSpecListBean.Pic>, goodsSpecList: GoodsSpecListBean) {
        // Builds one center-cropped ImageView per picture and hands them all to the slider in one
        // call.
        val imageViews = ArrayList<ImageView>()
        pics.forEach {
            val picImageView = ImageView(this)
            ImageLoader.loadImage(picImageView,it.path)

            picImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageViews.add(picImageView)
        }

        slideImage.setViews(imageViews)
        slideImage.setDotResources(R.mipmap.circle_yellow1,R.mipmap.circle_gray1)

        // Taps on slides are ignored.
        slideImage.setItemOnClick(NoOpSlideListener)
    }


    // Follows the same loading, signing and posting steps as requestSpecs, but sends a
    // GoodsServerCartAdd body to Product/GoodsServerCartAdd. On success it only shows a toast, and
    // any returned data is not used.
    private fun addToCart(
        spec: GoodsSpecListBean.Spec,
        count: Int
    ) {
        val dialog = showLoadingDialog()
        val baseRequestBean = BaseRequestBean<GoodsServerCartAdd>().apply {
            dataList = buildCartAdd(spec, count)
        }
        baseRequestBean.signRequest()

        LogUtil.log("==baseBean" + baseRequestBean)
        ApiClient.getInstance().request(classUrl = "Product",
            method = "GoodsServerCartAdd", jsonBody = baseRequestBean).compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<GoodsSpecListBean>>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(message: String) {
                    showShortToast(message)
                }

                override fun onSuccess(resultBean: BaseResultBean<ArrayList<GoodsSpecListBean>>) {
                    LogUtil.log(resultBean.toString())
                    if (resultBean.code == 0) {
                        showShortToast("加入购物车成功")

                    } else {
                        showShortToast(resultBean.message)
                    }
                }
            })
    }

    // The layout must be set here before any synthetic view or the lazy slider is touched. The
    // activity is also recorded in ActivityRegistry.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        ActivityRegistry.addActivity(this)

    }

    override fun onDestroy() {
        if (tenX5_webView != null) {
            // The X5 web view is destroyed before super.onDestroy runs.
            tenX5_webView.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The web view is paused along with the activity, and light-touch mode is turned off.
        tenX5_webView.onPause()
        tenX5_webView.settings.setLightTouchEnabled(false)
    }

    // JavaScript is switched on again every time the activity resumes, not only on first load.
    @SuppressLint("SetJavaScriptEnabled")
    override fun onResume() {
        super.onResume()
        tenX5_webView.onResume()
        tenX5_webView.settings.setJavaScriptEnabled(true)
    }

    // Runs each time a product with a detail body is bound. It sets a translucent window format,
    // allows downloads without Wi-Fi and hides the scroll bars. It then starts X5 initialization,
    // whose result goes to X5InitCallback. When the X5 extension is null, the fading setting is
    // skipped.
    private fun initX5WebView() {
        WebView.getCrashExtraMessage(this)
        window.setFormat(PixelFormat.TRANSLUCENT)
        QbSdk.setDownloadWithoutWifi(true)

        tenX5_webView.isHorizontalScrollBarEnabled = false
        tenX5_webView.isVerticalScrollBarEnabled = false
       tenX5_webView.getX5WebViewExtension()?.setScrollBarFadingEnabled(false)
        val cb = X5InitCallback()
        QbSdk.initX5Environment(applicationContext, cb)

    }

    // When settings are null nothing is changed. Otherwise it enables zoom with on-screen controls
    // and loads images as soon as the page opens.
    private fun setupWebSettings() {
        tenX5_webView.let {
            val webSetting = it.settings
            if (webSetting != null) {
                webSetting.setSupportZoom(true)
                webSetting.setBuiltInZoomControls(true)
                webSetting.setDisplayZoomControls(true)

                // 设置是否打开页面时，直接显示所有页面图片
                webSetting.blockNetworkImage = false
                webSetting.loadsImagesAutomatically = true
                // 设置网页的编码
                webSetting.defaultTextEncodingName = "utf-8"
            }
        }
        tenX5_webView?.let {
        }
    }

    // Request body for adding a spec to the cart, filled only by buildCartAdd. @Keep stops code
    // shrinking from removing or renaming the class and its members.
    @Keep
    data class GoodsServerCartAdd(
        // 规格商品加入购物车
        var sourcefrom: String = "", // --商城订单
        var shopid: String = "",
        var memberno: String = "",
        var productno: String = "",
        var quantity: Int = 1,
        var remark: String = ""
    )

      
}
