/*
 * Builds the order confirmation screen for goods bought either straight from a product page or
 * from the shopping cart, and sends the order to the server. The source is chosen by the intent's
 * "type" extra. initData fills either spec and quantity or cartProducts, and every later step
 * branches on sourceType to read from one of them. The address load leads to a CaluFare request,
 * and the fare it returns is kept in fareAmount for the totals and the order body. Placing an
 * order runs MallCreateOrder. For a cart order it then deletes the cart lines before opening
 * PaymentActivity. The delivery tab ("B") and the pickup tab ("F") switch sendMode, which decides
 * whether an address or a shop id must be set before ordering.
 */
package com.melroto.nongjilianmeng.home.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.Keep
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.formatDecimal
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.getParcelableExtra
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.home.adapter.SubmitOrdersAdapter
import com.melroto.nongjilianmeng.mine.activity.PaymentActivity
import com.melroto.nongjilianmeng.model.GoodsServerCartBean
import com.melroto.nongjilianmeng.model.GoodsSpecListBean
import com.melroto.nongjilianmeng.model.MallCreateOrderBean
import com.melroto.nongjilianmeng.model.MemberAddressListBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.ActivityRegistry
import com.melroto.nongjilianmeng.util.DecimalUtil
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.loadImage
import io.reactivex.disposables.Disposable

/**
 * Desc:提交订单
 */
class SubmitOrdersActivity : BaseActivity() {
    /**
     * Holds the intent's "type" extra and selects the data path everywhere. Values other than the
     * three listed leave both spec and cartProducts unset.
     */
    var sourceType: String = ""// 页面来源 ， ProductDetailsActivity 、 ShoppingCartActivity 、CertificationActivity
        private set
    /**
     * An empty value means no store chosen. The buy button checks this only in pickup mode "F",
     * and buildCondition sends it as BelongShopID only in that mode.
     */
    var shopId: String = ""// 店铺ID--仅在门店自提时生效
        private set
    /**
     * Filled only on the cart path, from the "list" parcelable extra. The adapter shows the same
     * list instance, and the totals, fare request, order body and cart deletion all iterate it.
     */
    var cartProducts: ArrayList<GoodsServerCartBean.LstProduct> = ArrayList()//数据源
        private set
    /**
     * Created on first use, so the adapter exists only once the cart path binds the RecyclerView.
     */
    private val adapter: SubmitOrdersAdapter by lazy {
        SubmitOrdersAdapter(R.layout.item_submit_orders)
    }
    /**
     * Taken from the "membergrade" extra. Any non-empty value makes buildCondition send the 会员套餐
     * bill source. The value "M004" presets shopId and hides the store picker.
     */
    var memberGrade: String = ""//用户级别
        private set

    /**
     * Set only on the product-page and certification paths. Every read there uses !!, so those
     * paths rely on the "spec" extra being present.
     */
    var spec: GoodsSpecListBean.Spec? = null
        private set
    /**
     * Kept as a string because it arrives as an intent extra. It is parsed with toInt for the fare
     * and order bodies and passed as text to DecimalUtil.multiply.
     */
    var quantity: String = "1"//订单商品数量
        private set
    /**
     * An empty value means no address is selected yet. It is filled by the default-address logic
     * or by the SelectAddressActivity result, and it is sent to both CaluFare and MallCreateOrder.
     */
    var addressId: String = ""//选中的地址ID
    /**
     * "B" is the delivery tab, which needs an address and adds the fare. "F" is the pickup tab,
     * which needs shopId.
     */
    var sendMode: String = "B"// 配送方式
    var fareAmount: String = "0.0"

    //加载收获地址
    private fun loadAddresses() {
        //弹 loading
        val loading = showLoadingDialog()
        //请求体
        val baseBean = BaseRequestBean<BaseData>().apply {
            basedata = BaseData().apply {
                para1 = this@SubmitOrdersActivity.MS001
                pageindex = 1//页码
                pagesize = 10//每页数量
            }
        }
        //签名认证
        baseBean.signRequest()
        // Logs the signed request body before it is sent.
        LogUtil.log("==baseBean" + baseBean)
        //加载收货地址
        ApiClient.getInstance().request("Member", "MemberAddressList", baseBean)
                .compose(LoadingTransformer.create(loading))
                .subscribe(object : ResultObserver<BaseResultBean<ArrayList<MemberAddressListBean>>>(this, loading) {
                    override fun onSubscribed(disposable: Disposable) {
                        // Adds the subscription to the activity's disposables, as every request
                        // here does.
                        disposables.add(disposable)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(bean: BaseResultBean<ArrayList<MemberAddressListBean>>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0) {
                            // A non-empty list shows the address card and hides the add button. An
                            // empty list does the reverse and leaves addressId unchanged.
                            if (bean.data.size > 0) {
                                var hasDefault = false
                                findViewById<View>(R.id.rel_submit_orders_address).visibility = View.VISIBLE//有地址
                                findViewById<View>(R.id.btn_submit_orders_addAddress).visibility = View.GONE//没地址
                                //获取默认地址
                                for (address in bean.data) {
                                    if (address.DefaultAddr == true) {
                                        hasDefault = true
                                        findViewById<TextView>(R.id.tv_submit_orders_name).text = address.Contact
                                        findViewById<TextView>(R.id.tv_submit_orders_phone).text = address.Mobile
                                        findViewById<TextView>(R.id.tv_submit_orders_address).text = address.Area + address.Address
                                        addressId = address.ID
                                    }
                                }
                                //若未设置默认地址
                                if (!hasDefault) {
                                    bean.data.first().apply {
                                        findViewById<TextView>(R.id.tv_submit_orders_name).text = Contact
                                        findViewById<TextView>(R.id.tv_submit_orders_phone).text = Mobile
                                        findViewById<TextView>(R.id.tv_submit_orders_address).text = Area + Address
                                        addressId = ID
                                    }
                                }
                            } else {
                                findViewById<RelativeLayout>(R.id.rel_submit_orders_address).visibility = View.GONE
                                findViewById<View>(R.id.btn_submit_orders_addAddress).visibility = View.VISIBLE
                            }
                            // Runs in both the empty and non-empty cases, so the fare is requested
                            // even when addressId is still empty.
                            calculateFare()
                        } else {
                            showShortToast(bean.message)
                        }
                    }
                })
    }

    //更新总价
    private fun showTotals() {
        // Summed as Double, not through DecimalUtil; both fields show the sum rounded to the cent.
        var jine = 0.0
        // For example, lines of 2 × 3.5 and 1 × 10.0 give jine 17.0. The same value goes into both
        // the goods field and the total field, because no fare is added here.
        cartProducts.forEach {
            jine += it.quantity * it.retailprice
        }
        findViewById<TextView>(R.id.tv_submit_orders_jine).text = jine.toString().formatDecimal()
        findViewById<TextView>(R.id.tv_submit_orders_allPrice).text = jine.toString().formatDecimal()

        // Installs the buy handler for the cart path. bindSpec installs the same checks for the
        // product path, so a source type matching neither leaves the button without a handler.
        findViewById<Button>(R.id.btn_submit_orders_buy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (sendMode == "B") {
                    if (addressId != "") {
                        createOrder()
                    } else {
                        showShortToast("请选择地址")
                    }
                } else {
                    if (shopId != "") {
                        createOrder()
                    } else {
                        showShortToast("请选择门店")
                    }
                }
            }
        })
    }

    // Delivery total: the goods amount plus the last fetched fareAmount.
    private fun showDeliveryTotal() {
        // The cart path sums in Double and then adds the fare through DecimalUtil. The product
        // path multiplies price by quantity through DecimalUtil. For example, a RetailPrice of
        // 12.5, quantity "3" and fare "8" give 37.5 + 8 = 45.5, using scale argument 2.
        if (sourceType == "ShoppingCartActivity") {
            var jine = 0.0
            cartProducts.forEach { product -> jine += product.quantity * product.retailprice }
            findViewById<TextView>(R.id.tv_submit_orders_allPrice).text = DecimalUtil.add(jine.toString(), fareAmount, 2)
        } else {
            val raw = DecimalUtil.multiply(spec!!.RetailPrice.toString(), quantity, 2)
            findViewById<TextView>(R.id.tv_submit_orders_allPrice).text = DecimalUtil.add(raw, fareAmount, 2)
        }
    }

    //计算运费
    private fun calculateFare() {
        val loading = showLoadingDialog()
        // The same fareBean object is assigned here and again after GoodsDetail is filled, so the
        // request always carries the completed goods list.
        val baseBean = BaseRequestBean<CaluFareBean>()
        baseBean.basedata = BaseData()
        val fareBean = CaluFareBean().apply {
            MemberNo = this@SubmitOrdersActivity.MS001
            AddressID = addressId
        }
        baseBean.dataList = fareBean
        val goodsDetailList = ArrayList<GoodsDetailFare>()
        // "ProductDetailsActivity" and "CertificationActivity" take their goods from spec. Every
        // other source takes them from cartProducts, which stays empty unless the page was opened
        // from the cart.
        when (sourceType) {
            "ProductDetailsActivity", "CertificationActivity" -> {
                GoodsDetailFare().apply {
                    SupplierNo = spec!!.SupplierNo
                    ProductNo = spec!!.ProductNo
                    Quantity = quantity.toInt()
                    goodsDetailList.add(this)
                }
            }
            else -> {
                // Each cart line becomes one fare entry, with its shopid used as SupplierNo.
                cartProducts.forEach {
                    GoodsDetailFare().apply {
                        SupplierNo = it.shopid
                        ProductNo = it.productno
                        Quantity = it.quantity
                        goodsDetailList.add(this)
                    }
                }
            }
        }

        fareBean.GoodsDetail = goodsDetailList
        baseBean.dataList = fareBean
        baseBean.signRequest()

        LogUtil.log("==baseBean" + baseBean)

        ApiClient.getInstance().request("Order", "CaluFare", baseBean)
                .compose(LoadingTransformer.create(loading))
                .subscribe(object : ResultObserver<BaseResultBean<String>>(this, loading) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(bean: BaseResultBean<String>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0) {
                            // Overwrites the stored fare on every success, so re-selecting an
                            // address replaces any earlier fare rather than adding to it.
                            fareAmount = bean.data
                            findViewById<TextView>(R.id.tv_submit_orders_FarePrice).text = "￥" + fareAmount
                            // Pickup has no fare: its total stays as the pickup tab set it, and
                            // switching back to delivery adds the fare kept above.
                            if (sendMode == "B") showDeliveryTotal()
                        } else {
                            showShortToast(bean.message)
                        }
                    }
                })
    }

    /**
     * Builds the order header. The shop comes from the first cart line or from spec. Delivery
     * sends the fare as SB028, for example "8.00" becomes 8.0, while pickup sends the chosen shop
     * as BelongShopID. The cart branch calls first(), so it expects at least one cart product.
     */
    private fun buildCondition(): GoodsListByCondition {
        val goodsListByCondition = GoodsListByCondition()
        when (sourceType) {
            "ShoppingCartActivity" ->//从购物车
                goodsListByCondition.shopid = cartProducts.first().shopid
            "ProductDetailsActivity", "CertificationActivity" ->//详情页直接购买
                goodsListByCondition.shopid = spec!!.shopid
        }
        if (sendMode == "B") {
            goodsListByCondition.SB028 = fareAmount.toDouble()
        } else {
            goodsListByCondition.BelongShopID = shopId
        }
        goodsListByCondition.OnLineSendMode = sendMode
        goodsListByCondition.memberno = this.MS001
        // The bill source depends only on whether memberGrade is non-empty, not on its value.
        if (memberGrade != "") {
            goodsListByCondition.BillSource = "会员套餐"
        } else {
            goodsListByCondition.BillSource = "商城订单"
        }
        // The address id is sent in both modes, including pickup.
        goodsListByCondition.OnLineAddressID = addressId
        return goodsListByCondition
    }

    //下单
    private fun createOrder() {
        val loading = showLoadingDialog()
        val baseBean = BaseRequestBean<GoodsListByCondition>().apply {
            BaseData()
        }
        val goodsListByCondition = buildCondition()
        val goodsDetailLists = ArrayList<GoodsDetailList>()
        // The line items mirror the fare request, with the product number in SBP004 and the
        // quantity in SBP009. A source type matching neither branch sends an empty GoodsDetail
        // list.
        when (sourceType) {
            "ShoppingCartActivity" ->//从购物车
                cartProducts.forEach { product ->
                    GoodsDetailList().apply {
                        SupplierNo = product.shopid
                        SBP004 = product.productno
                        SBP009 = product.quantity
                        goodsDetailLists.add(this)
                    }
                }
            "ProductDetailsActivity", "CertificationActivity" ->//详情页直接购买
                GoodsDetailList().apply {
                    SupplierNo = spec!!.SupplierNo
                    SBP004 = spec!!.ProductNo
                    SBP009 = quantity.toInt()
                    goodsDetailLists.add(this)
                }
        }
        goodsListByCondition.GoodsDetail = goodsDetailLists
        baseBean.dataList = goodsListByCondition
        baseBean.signRequest()

        LogUtil.log("==baseBean" + baseBean)

        ApiClient.getInstance().request("Order", "MallCreateOrder", baseBean)
                .compose(LoadingTransformer.create(loading))
                .subscribe(object : ResultObserver<BaseResultBean<MallCreateOrderBean>>(this, loading) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(bean: BaseResultBean<MallCreateOrderBean>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0) {
                            showShortToast("下单成功")
                            // A cart order must first clear the ordered lines from the server
                            // cart, and deleteCartAndPay then opens payment. A direct purchase
                            // goes to PaymentActivity at once, passing the order, bill and shop
                            // ids from the response.
                            if (sourceType == "ShoppingCartActivity") {
                                deleteCartAndPay(bean.data.orderid!!, bean.data.billno!!, bean.data.shopid!!)
                            } else {
                                Intent(this@SubmitOrdersActivity, PaymentActivity::class.java).apply {
                                    putExtra("type", "SubmitOrdersActivity")
                                    putExtra("orderid", bean.data.orderid)
                                    putExtra("billno", bean.data.billno)
                                    putExtra("shopid", bean.data.shopid)
                                }.also {
                                    startActivity(it)
                                }
                                // Closes this screen so the back button returns past the submitted
                                // order.
                                finish()
                            }
                        } else {
                            showShortToast(bean.message)
                        }
                    }
                })
    }

    override fun initData() {
        super.initData()
        // Sets the source and grade first, because the branch below and every later request depend
        // on them.
        sourceType = intent.getStringExtra("type")
        memberGrade = intent.getStringExtra("membergrade")
        if (memberGrade == "M004") {
            // For grade "M004" the shop id is preset, which lets the pickup check in the buy
            // handler pass without using the store picker.
            shopId = "000001"
        }
        when (sourceType) {
            "ProductDetailsActivity", "CertificationActivity" -> { //详情页直接购买
                findViewById<LinearLayout>(R.id.rel_submit_orders_product).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv_submit_orders).visibility = View.GONE
                //初始化数据源
                quantity = intent.getStringExtra("quantity")
                // Reads spec and quantity before bindSpec, which renders them and computes the
                // first total with the starting fare.
                spec = getParcelableExtra<GoodsSpecListBean.Spec>("spec")
                bindSpec(spec!!)
            }
            "ShoppingCartActivity" -> {//购物车
                findViewById<LinearLayout>(R.id.rel_submit_orders_product).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv_submit_orders).visibility = View.VISIBLE
                //初始化数据源
                cartProducts = intent.getParcelableArrayListExtra<GoodsServerCartBean.LstProduct>("list")
                findViewById<RecyclerView>(R.id.rv_submit_orders).run {
                    layoutManager = LinearLayoutManager(this@SubmitOrdersActivity)
                    adapter = this@SubmitOrdersActivity.adapter
                }
                // The adapter receives the same list that the totals and requests read, and
                // showTotals then renders the goods sum and sets up the buy button.
                adapter.items = cartProducts
                showTotals()
            }
        }

    }

    override fun initView() {
        // The header back arrow just finishes the activity.
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_head_title).text = "提交订单"
        //加载收货地址
        loadAddresses()

        // Both the address card and the add button open SelectAddressActivity with request code 1,
        // and onActivityResult handles its result code 2.
        findViewById<RelativeLayout>(R.id.rel_submit_orders_address).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@SubmitOrdersActivity, SelectAddressActivity::class.java)
                intent.putExtra("type", "SubmitOrdersActivity")
                startActivityForResult(intent, 1)
            }
        })
        findViewById<Button>(R.id.btn_submit_orders_addAddress).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@SubmitOrdersActivity, SelectAddressActivity::class.java)
                intent.putExtra("type", "SubmitOrdersActivity")
                startActivityForResult(intent, 1)
            }
        })
        // The pickup tab hides the fare rows, sets "F" and shows a total without the fare. The
        // store row is hidden for grade "M004" because shopId is already preset.
        findViewById<LinearLayout>(R.id.lin_submit_orders_zq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.cb_submit_orders_zq).isChecked = true
                findViewById<CheckBox>(R.id.cb_submit_orders_kd).isChecked = false
                findViewById<RelativeLayout>(R.id.rel_submit_orders_kd).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.tv_submit_orders_yunfei).visibility = View.GONE
                if (memberGrade == "M004") {
                    findViewById<LinearLayout>(R.id.lin_submit_orders_mendian).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.lin_submit_orders_mendian).visibility = View.VISIBLE
                }
                sendMode = "F"
                if (sourceType == "ShoppingCartActivity") {
                    var jine = 0.0
                    cartProducts.forEach {
                        jine += it.quantity * it.retailprice
                    }
                    // Recomputes the cart goods sum with the same Double loop as showTotals,
                    // leaving fareAmount out.
                    findViewById<TextView>(R.id.tv_submit_orders_allPrice).text = jine.toString().formatDecimal()
                } else {
                    val raw = DecimalUtil.multiply(spec!!.RetailPrice.toString(), quantity, 2)
                    findViewById<TextView>(R.id.tv_submit_orders_allPrice).text = raw

                }
            }
        })
        // The delivery tab restores the fare rows, hides the store row and rebuilds the total from
        // the last stored fareAmount, without a new fare request.
        findViewById<LinearLayout>(R.id.lin_submit_orders_kd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.cb_submit_orders_zq).isChecked = false
                findViewById<CheckBox>(R.id.cb_submit_orders_kd).isChecked = true
                findViewById<RelativeLayout>(R.id.rel_submit_orders_kd).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.tv_submit_orders_yunfei).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.lin_submit_orders_mendian).visibility = View.GONE
                sendMode = "B"
                showDeliveryTotal()
            }
        })
        // Opens the store list in "select" mode with request code 7, and onActivityResult reads
        // its result code 8.
        findViewById<RelativeLayout>(R.id.rel_submit_orders_mendian).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@SubmitOrdersActivity, StoreListActivity::class.java)
                intent.putExtra("type", "select")
                startActivityForResult(intent, 7)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 2 from the address picker carries the chosen address under "key". The views
        // and addressId are replaced, and a new fare is requested because the fare depends on the
        // address.
        if (requestCode == 1 && resultCode == 2) {
            if (data != null) {
                val extras = data.extras
                val bean = extras!!.getParcelable<Parcelable>("key") as MemberAddressListBean
                if (bean != null) {
                    findViewById<RelativeLayout>(R.id.rel_submit_orders_address).visibility = View.VISIBLE
                    findViewById<Button>(R.id.btn_submit_orders_addAddress).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_submit_orders_name).text = bean.Contact
                    findViewById<TextView>(R.id.tv_submit_orders_phone).text = bean.Mobile
                    findViewById<TextView>(R.id.tv_submit_orders_address).text = bean.Area + bean.Address
                    addressId = bean.ID

                    calculateFare()
                } else {
                    findViewById<RelativeLayout>(R.id.rel_submit_orders_address).visibility = View.GONE
                    findViewById<Button>(R.id.btn_submit_orders_addAddress).visibility = View.VISIBLE
                }
            }
        }
        // Result code 8 from the store picker sets shopId and shows the store name and address. No
        // fare request is made, because pickup carries no fare.
        if (requestCode == 7 && resultCode == 8) {
            if (data != null) {
                shopId = data.getStringExtra("shopid")
                val shopname = data.getStringExtra("shopname")
                val address = data.getStringExtra("address")
                findViewById<TextView>(R.id.tv_submit_orders_mendian).text = shopname
                findViewById<TextView>(R.id.tv_submit_orders_mendianAddress).text = address
                findViewById<TextView>(R.id.tv_submit_orders_mendianAddress).visibility = View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_orders)
        // Registers this screen with ActivityRegistry.
        ActivityRegistry.addActivity(this)// 增加
    }


    /**
     * Renders a single product from spec. The goods amount is price × quantity through
     * DecimalUtil, and the total adds the current fareAmount, which is still "0.0" unless a fare
     * has already arrived. It also installs the buy handler for this path.
     */
    private fun bindSpec(spec: GoodsSpecListBean.Spec) {
        findViewById<TextView>(R.id.tv_submit_orders_shopName).text = spec.SupplierName
        // Loads the picture only when a picture address is present.
        if (spec.PicAddress1 != null) {
            findViewById<ImageView>(R.id.img_submit_orders_PicAddress1).loadImage(spec.PicAddress1)
        }
        findViewById<TextView>(R.id.tv_submit_orders_ProductName).text = spec.ProductName
        findViewById<TextView>(R.id.tv_submit_orders_price).text = "￥${spec.RetailPrice}元"
        findViewById<TextView>(R.id.tv_submit_orders_ProductSpec).text = spec.ProductSpec
        findViewById<TextView>(R.id.tv_submit_orders_quantity).text = "x$quantity"
        val raw = DecimalUtil.multiply(spec.RetailPrice.toString(), quantity, 2)
        findViewById<TextView>(R.id.tv_submit_orders_jine).text = raw
        findViewById<TextView>(R.id.tv_submit_orders_allPrice).text = DecimalUtil.add(raw, fareAmount, 2)

        findViewById<Button>(R.id.btn_submit_orders_buy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (sendMode == "B") {
                    if (addressId != "") {
                        createOrder()
                    } else {
                        showShortToast("请选择地址")
                    }
                } else {
                    if (shopId != "") {
                        createOrder()
                    } else {
                        showShortToast("请选择门店")
                    }
                }
            }
        })
    }

    @Keep
    data class ShopList(
            var cityno: String = "",
            var classifyno: String = "",
            var lat: Double = 0.0,
            var lng: Double = 0.0,
            var orderby: String = "",
            var shopname: String = "",
            var townno: String = ""
    )

    /**
     * Deletes each ordered cart line by its sysid, then opens PaymentActivity with the ids from
     * the MallCreateOrder response. If the deletion fails, the order already exists but only a
     * toast is shown and the screen stays open.
     */
    private fun deleteCartAndPay(orderId: String, billNo: String, shopIdValue: String) {
        val loading = showLoadingDialog()
        //请求体
        val baseBean = BaseRequestBean<GoodsServerCartDel>().apply {
            dataList = GoodsServerCartDel()
        }
        val list = ArrayList<GoodsServerCartDel.LstDelcart>()
        cartProducts.forEach {
            list.add(GoodsServerCartDel.LstDelcart(it.sysid))
        }
        /**
         * The body wraps one LstDelcart per cart product, so an empty cart sends an empty deletion
         * list.
         */
        baseBean.dataList = GoodsServerCartDel(list)
        //签名认证
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")

        ApiClient.getInstance()
                .request("Product", "GoodsServerCartDel", baseBean)
                .compose(LoadingTransformer.create(loading))
                .subscribe(object : ResultObserver<BaseResultBean<ArrayList<GoodsServerCartBean>>>(this, loading) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(bean: BaseResultBean<ArrayList<GoodsServerCartBean>>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0) {
                            Intent(this@SubmitOrdersActivity, PaymentActivity::class.java).apply {
                                putExtra("type", "SubmitOrdersActivity")
                                putExtra("orderid", orderId)
                                putExtra("billno", billNo)
                                putExtra("shopid", shopIdValue)
                            }.also {
                                startActivity(it)
                            }
                            finish()
                        } else {
                            showShortToast(bean.message)
                        }
                    }
                })
    }

    /**
     * Request body for GoodsServerCartDel, holding only the sysid of each cart line to remove.
     */
    @Keep
    data class GoodsServerCartDel(
            val lstDelcart: List<LstDelcart>? = null
    ) {
        @Keep
        data class LstDelcart(
                val sysid: Int
        )
    }

    /**
     * Header of the MallCreateOrder body, filled by buildCondition, with GoodsDetail added by
     * createOrder. Fields not set there keep their defaults.
     */
    @Keep
    data class GoodsListByCondition(

            var shopid: String = "",
            var memberno: String = "",
            var SB002: String = "",
            var SB028: Double = 0.0,//配送费用
            var OnLineSendMode: String = "",
            var OnLineAddressID: String = "",
            var BelongShopID: String = "", // 门店编号
            var OnLineSendTime: String = "",
            var SeatNo: String = "",
            var Operator: String = "",
            var BillSource: String = "", //单据来源（商城订单、会员套餐）
            var PreOrderInfo: String? = null,
            var GoodsDetail: ArrayList<GoodsDetailList>? = null
    )

    /**
     * One order line. createOrder sets SupplierNo, SBP004 (product number) and SBP009 (quantity),
     * and leaves the rest at their defaults.
     */
    @Keep
    data class GoodsDetailList(
            var SupplierNo: String = "",
            var SBP003: Int = 0,
            var SBP004: String = "",
            var SBP009: Int = 0,
            var SBP028: String = "",
            var SBP032: Int = 0
    )

    /**
     * CaluFare request body. It identifies the member and the address, and lists the goods whose
     * fare is to be computed.
     */
    @Keep
    data class CaluFareBean(
            var MemberNo: String = "", // 会员标识
            var AddressID: String = "",// 地址ID
            var GoodsDetail: List<GoodsDetailFare>? = null
    )

    /**
     * One goods entry for the fare request, built either from spec with the parsed quantity or
     * from each cart line.
     */
    @Keep
    data class GoodsDetailFare(
            var SupplierNo: String = "",// 店铺编号
            var ProductNo: String = "",// 商品编号
            var Quantity: Int = 0// 商品数量
    )
}
