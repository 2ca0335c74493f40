/*
 * Runs the checkout screen for one order. It fetches the member's balances, then the order
 * details, lets the user pick a balance to pay from, submits the payment and routes onward by the
 * server's reply. Control passes through a chain of callbacks, requestMemberInfo to
 * loadOrderDetails to setupPaymentViews, and then, on the pay button, to submitPayment and
 * requestOrderJump; each step starts only after the previous request returned code 0. The intent
 * fields and the chosen payType are shared state read by the request builders, and
 * orderDetailsBean must be loaded before setupPaymentViews or buildPayOrderInfo reads it. Every
 * request is signed, shows a loading dialog and adds its subscription to the activity's
 * disposables.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.content.Intent
import android.os.Bundle
import android.support.annotation.Keep
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.common.startActivityWithIntent
import com.melroto.nongjilianmeng.farm.activity.SmashingEggsActivity
import com.melroto.nongjilianmeng.model.MemberInfoBean
import com.melroto.nongjilianmeng.model.OrderByMemberDetailBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.ActivityRegistry
import com.melroto.nongjilianmeng.util.DecimalUtil
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable

/**
 * Every request failure and every non-zero code ends in a toast and stops the chain, so the later
 * steps never run for that load.
 */
class PaymentActivity : BaseActivity() {
    /**
     * source, orderId, billNo and shopId are copied from the launching intent in initView. source
     * picks the order type branch in buildPayOrderInfo, orderId goes into the payment and jump
     * requests, and shopId with billNo select the order details.
     */
    private var source = ""
    private var orderId = ""
    private var billNo = ""
    private var shopId = ""
    /**
     * Assigned only in loadOrderDetails. Reading it before the details request succeeds throws
     * UninitializedPropertyAccessException.
     */
    lateinit var orderDetailsBean: OrderByMemberDetailBean
    /**
     * "" means no payment method is chosen, and the pay button refuses to submit while it is "".
     * The 基珍 option sets it to "0", the 会员卡 option to "1".
     */
    private var payType = ""

    /**
     * 订单信息
     */
    @Keep
    data class PayOrderInfo(
            var authcode: String = "",
            /**会员卡号**/
            var cardno: String = "",
            var couponamount: Double = 0.0,
            /**优惠券id**/
            var couponid: String = "",
            /**优惠券号**/
            var couponno: String = "",
            var fullcutamount: Double = 0.0,
            /**满减活动编号**/
            var fullcutid: String = "",
            /**会员工号**/
            var memberno: String = "",
            var offlineamount: Double = 0.0,//基真金额
            var cashamount: Double = 0.0,//现金
            var onlineamount: Double = 0.0,//会员卡
            var orderamount: Double = 0.0,
            var orderid: Int = 0,
            var ordertype: String = "",
            var paytype: String = "",
            var totalscores: Double = 0.0,//总绩分
            var whitescores: Double = 0.0//白条分
    )

    /**
     * Reads the four intent extras before starting the member request, because the later requests
     * read them. getStringExtra yields null for a missing key, and assigning that null to these
     * non-null fields throws.
     */
    override fun initView() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_head_title).text = "支付"
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }
        source = intent.getStringExtra("type")
        orderId = intent.getStringExtra("orderid")
        billNo = intent.getStringExtra("billno")
        shopId = intent.getStringExtra("shopid")
        requestMemberInfo()
    }

    /**
     * Lets other code set the choice that the pay button checks; passing "" clears it.
     */
    fun setPayType(payType: String) {
        this.payType = payType
    }

    fun getOrderId(): String {
        return orderId
    }

    fun getPayType(): String {
        return payType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        // Registers this activity with ActivityRegistry, so the finishAll call in requestOrderJump
        // reaches it as well.
        ActivityRegistry.addActivity(this)
    }

    //--api---会员信息
    private fun requestMemberInfo() {
        // First request of the chain, for the member whose id is in MS001. On code 0 its data is
        // passed on to loadOrderDetails rather than stored, so the balances exist only within that
        // call chain.
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        baseBean.basedata = BaseData().apply {
            this.para1 = this@PaymentActivity.MS001
        }
        baseBean.signRequest()
        LogUtil.log("==baseBean" + baseBean)
        ApiClient.getInstance().request("Member", "MemberInfo", baseBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, dialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }

                    override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(bean.toString())
                        when (bean.code) {
                            0 -> {
                                loadOrderDetails(bean.data)
                            }
                            else -> showShortToast(bean.message)
                        }
                    }
                })
    }

    //--api---订单流向
    private fun requestOrderJump() {
        // Asks the server where to go after a successful payment. The decision comes back in
        // bean.message, not in data.
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        baseBean.basedata = BaseData().apply {
            this.para1 = orderId
        }
        baseBean.signRequest()
        LogUtil.log("==baseBean" + baseBean)
        ApiClient.getInstance().request("Manager", "OrderJump", baseBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<String>>(this, dialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }

                    override fun onSuccess(bean: BaseResultBean<String>) {
                        LogUtil.log(bean.toString())
                        when (bean.code) {
                            // Example: message "M003" opens SmashingEggsActivity with this
                            // orderid, and "M004" opens MyOrderActivity with type 全部. Any other
                            // text does the same as M004 and then also calls finishAll.
                            0 -> when (bean.message) {
                                "M002" -> startActivityWithIntent(SmashingEggsActivity::class.java, Intent().apply {
                                    this.putExtra("orderid", orderId)
                                })
                                "M003" -> startActivityWithIntent(SmashingEggsActivity::class.java, Intent().apply {
                                    this.putExtra("orderid", orderId)
                                })
                                "M004" -> startActivityWithIntent(MyOrderActivity::class.java, Intent().apply {
                                    this.putExtra("type", "全部")
                                })
                                else -> {
                                    startActivityWithIntent(MyOrderActivity::class.java, Intent().apply {
                                        this.putExtra("type", "全部")
                                    })
                                    // Called after startActivityWithIntent, so the order list is
                                    // launched before the registered activities, this one
                                    // included, are finished.
                                    ActivityRegistry.finishAll()
                                }

                            }
                            else -> showShortToast(bean.message)
                        }
                    }
                })
    }

    //--api---订单支付
    private fun submitPayment() {
        // Sends a PayOrderInfo as dataList rather than as basedata, unlike the other three
        // requests. It must run only after loadOrderDetails has succeeded, because
        // buildPayOrderInfo reads orderDetailsBean.
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>().apply {
            this.dataList = buildPayOrderInfo()
        }
        baseBean.signRequest()
        LogUtil.log("==baseBean" + baseBean)
        ApiClient.getInstance().request("Order", "PayOrderInfo", baseBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<String>>(this, dialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }

                    override fun onSuccess(bean: BaseResultBean<String>) {
                        LogUtil.log(bean.toString())
                        when (bean.code) {
                            0 -> {
                                // Only code 0 leads on to requestOrderJump. A failed payment stays
                                // on this screen and shows the server's message.
                                showShortToast("支付成功")
                                requestOrderJump()
                            }
                            else -> showShortToast(bean.message)
                        }
                    }
                })
    }

    /**
     * Builds the payment body from shared state: the member id, the numeric order id and the
     * chosen payType, followed by amounts that depend on where the screen was opened from.
     */
    private fun buildPayOrderInfo(): PayOrderInfo {
        return PayOrderInfo().apply {
            this.memberno = this@PaymentActivity.MS001
            // toInt() throws NumberFormatException if the intent's orderid is not a plain integer.
            this.orderid = this@PaymentActivity.orderId.toInt()
            this.paytype = payType
            // When opened from RechargeActivity, the order is sent as type "3", the whole SB029
            // price goes into onlineamount, and both score fields are 0.0.
            if (source == "RechargeActivity") {
                this.ordertype = "3"
                this.onlineamount = orderDetailsBean.SB029
                this.orderamount = orderDetailsBean.SB029
                /**总绩分**/
                this.totalscores = 0.0
                /**白条分**/
                this.whitescores = 0.0
            } else {
                // Maps the order's UDF04 label to a type code; for example, "蛋" gives "A" and "鸡"
                // gives "B". A label not listed falls back to "2", the same code as 商城订单. In this
                // branch the full SB029 goes into cashamount whatever payType was chosen, and the
                // scores come from SB033 and UDF12.
                this.ordertype = when (orderDetailsBean.UDF04) {
                    "充值订单" -> "3"
                    "积分" -> "1"
                    "商城订单" -> "2"
                    "合伙人认证" -> "6"
                    "API充值订单" -> "4"
                    "蛋券" -> "9"
                    "蛋" -> "A"
                    "鸡" -> "B"
                    "会员套餐" -> "5"
                    "红包订单" -> "8"
                    "代金券" -> "0"
                    "商家认证" -> "7"
                    else -> "2"
                }
                /**基真金额**/
                this.offlineamount = 0.0
                /**会员卡金额**/
                this.onlineamount = 0.0
                /**现金**/
                this.cashamount = orderDetailsBean.SB029
                /**订单支付金额**/
                this.orderamount = orderDetailsBean.SB029
                /**总绩分**/
                this.totalscores = orderDetailsBean.SB033
                /**白条分**/
                this.whitescores = orderDetailsBean.UDF12
            }

        }
    }

    /**
     * Fills the price and balance rows and wires the three click handlers. The lambdas capture
     * memberInfo, the two remaining-balance strings and payPrice, so later taps reuse the values
     * from this one load.
     */
    private fun setupPaymentViews(memberInfo: MemberInfoBean) {
        //商品
        val totalPrice = orderDetailsBean.SB029
        findViewById<TextView>(R.id.tv_payment_price).text = "￥$totalPrice"
        findViewById<TextView>(R.id.tv_payment_hyyhPrice).text = "￥$totalPrice"
        // payPrice only feeds the amount-due text. It holds the full price while no balance covers
        // the order, and "0.0" once a balance is chosen.
        var payPrice = totalPrice.toString()
        /**基真金额**/
        val shengyuJiZhen = DecimalUtil.subtract(memberInfo.cash.toString(), totalPrice.toString(), 2)
        /**会员卡金额**/
        val huiyuanka = DecimalUtil.subtract(memberInfo.buycash.toString(), totalPrice.toString(), 2)
        // The balance must not go below zero after the price is taken. A balance equal to the
        // price leaves exactly 0.00 and still preselects this method.
        if (shengyuJiZhen.toDouble() >= 0) {
            // Preselects 基珍 when it covers the price. For example, with price 30.0 and cash 50,
            // the 基珍 box is ticked, 会员卡 is unticked, 0.0元 is shown as due and payType becomes "0".
            // The 会员卡 balance is not preselected here, even when it would cover the price.
            findViewById<TextView>(R.id.tv_payment_jizhen).text = "（-$totalPrice / ${shengyuJiZhen}剩余基珍)"
            findViewById<CheckBox>(R.id.cb_payment_jizhen).isChecked = true
            findViewById<CheckBox>(R.id.cb_payment_huiyuanka).isChecked = false
            payPrice = "0.0"
            payType = "0"
            findViewById<TextView>(R.id.tv_payment_payPrice).text = "$payPrice" + "元"
        } else {
            // When 基珍 falls short, the row shows the plain balance, the full price stays due and
            // payType is reset to "". The user must then tap an option before paying.
            findViewById<TextView>(R.id.tv_payment_jizhen).text = "（ ${memberInfo.cash}剩余基珍)"
            payPrice = totalPrice.toString()
            findViewById<TextView>(R.id.tv_payment_payPrice).text = "$payPrice" + "元"
            payType = ""
        }
        // The 会员卡 row starts with only its balance, whichever branch ran above.
        findViewById<TextView>(R.id.tv_payment_huiyuanka).text = "${memberInfo.buycash}剩余余额)"
        // Tapping 基珍 re-checks the same precomputed remainder. If it is enough, both row texts and
        // the ticks are restored to the 基珍 choice.
        findViewById<LinearLayout>(R.id.lin_payment_jizhen).setOnClickListener {
            //判断哪个可以支付
            if (shengyuJiZhen.toDouble() >= 0) {
                findViewById<TextView>(R.id.tv_payment_jizhen).text = "（-$totalPrice / ${shengyuJiZhen}剩余基珍)"
                findViewById<TextView>(R.id.tv_payment_huiyuanka).text = "${memberInfo.buycash}剩余余额)"
                findViewById<CheckBox>(R.id.cb_payment_jizhen).isChecked = true
                findViewById<CheckBox>(R.id.cb_payment_huiyuanka).isChecked = false
                payPrice = "0.0"
                findViewById<TextView>(R.id.tv_payment_payPrice).text = "$payPrice" + "元"
                setPayType("0")
            } else {
                // A short balance clears payType even if 会员卡 was chosen earlier, while the check
                // boxes keep their previous state.
                showShortToast("剩余基珍不足")
                setPayType("")
            }
        }

        // Mirrors the 基珍 handler for the 会员卡 balance: it sets payType "1" and shows the deduction
        // in the 会员卡 row instead.
        findViewById<LinearLayout>(R.id.lin_payment_huiyuanka).setOnClickListener {
            //判断哪个可以支付
            if (huiyuanka.toDouble() >= 0) {
                findViewById<TextView>(R.id.tv_payment_jizhen).text = "（ ${memberInfo.cash}剩余基珍)"
                findViewById<TextView>(R.id.tv_payment_huiyuanka).text = "（-$totalPrice / ${huiyuanka}剩余余额)"
                findViewById<CheckBox>(R.id.cb_payment_jizhen).isChecked = false
                findViewById<CheckBox>(R.id.cb_payment_huiyuanka).isChecked = true
                payPrice = "0.0"
                findViewById<TextView>(R.id.tv_payment_payPrice).text = "$payPrice" + "元"
                setPayType("1")
            } else {
                // As with 基珍, a short balance clears any earlier choice, so the pay button then
                // asks for a payment method.
                showShortToast("剩余会员卡不足")
                setPayType("")
            }
        }
        // The only check before submitting is that payType is non-empty; the amount was already
        // checked when the option was chosen.
        findViewById<TextView>(R.id.tv_payment_zhifu).setOnClickListener {
            if (payType != "") {
                submitPayment()
            } else {
                showShortToast("请选择支付方式")
            }

        }
    }

    //--api---订单详情
    private fun loadOrderDetails(memberInfo: MemberInfoBean) {
        // Second request, for the order's detail rows by shopId and billNo. memberInfo is only
        // carried through to setupPaymentViews.
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        baseBean.basedata = BaseData().apply {
            this.para1 = shopId
            this.para2 = billNo
        }
        baseBean.signRequest()
        LogUtil.log("==baseBean" + baseBean)
        ApiClient.getInstance().request("Order", "OrderByMemberDetail", baseBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<ArrayList<OrderByMemberDetailBean>>>(this, dialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }

                    override fun onSuccess(bean: BaseResultBean<ArrayList<OrderByMemberDetailBean>>) {
                        LogUtil.log(bean.toString())
                        when (bean.code) {
                            0 -> {
                                // Only the first detail row is kept, and an empty list makes
                                // first() throw NoSuchElementException. The field is assigned
                                // before setupPaymentViews, which reads it at once.
                                orderDetailsBean = bean.data.first()
                                setupPaymentViews(memberInfo)
                            }
                            else -> showShortToast(bean.message)
                        }
                    }
                })
    }
}
