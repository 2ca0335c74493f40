/*
 * Shows one member order's details and a paged grid of products beneath them. The shop and order
 * ids come from intent extras, and loadOrderDetail sends them to Order/OrderByMemberDetail. On
 * success, bindOrderDetail fills the views with the first returned order, then loads products from
 * Product/GoodsListByCondition. The shared pageIndex, goodsList and adapterProduct connect the
 * first load, pull-to-refresh (which resets to page 1) and load-more (which moves to the next
 * page). initData must fill the ids before initView starts the request, because the request reads
 * them.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.refreshList
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.common.truncateAtDot
import com.melroto.nongjilianmeng.home.adapter.ProductListAdapter
import com.melroto.nongjilianmeng.mine.adapter.OrderDetailsAdapter
import com.melroto.nongjilianmeng.model.GoodsListByConditionBean
import com.melroto.nongjilianmeng.model.OrderByMemberDetailBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.LoadMoreScrollView
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_order_details.*

// 订单详情页
class OrderDetailsActivity:BaseActivity() {
    // Empty until initData copies them from the intent; orderId and shopId are sent with the
    // detail request.
    private var orderId = ""
    private var shopId = ""
    private var poType = ""
    // The page the next product request asks for; it starts at 1 and is also passed to refreshList
    // with each page of results.
    var pageIndex = 1                                      //商品列表页码
    // Holds the products gathered so far across pages; refreshList gets it together with each new
    // page.
    private val goodsList = arrayListOf<GoodsListByConditionBean>()
    // adapter lists the order's own goods lines, and adapterProduct backs the two-column product
    // grid; both are built on first use.
    private val adapter:OrderDetailsAdapter by lazy {OrderDetailsAdapter(R.layout.item_order_details)}
    private val adapterProduct:ProductListAdapter by lazy { ProductListAdapter(R.layout.item_hot_pick_entity)}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any synthetic view reference such as img_head_left is
        // touched.
        setContentView(R.layout.activity_order_details)
    }

    override fun initData() {
        super.initData()
        orderId = intent.getStringExtra("sb002")
        shopId = intent.getStringExtra("shopid")
        // poType is never parsed; it is shown as-is in both tv_order_details_potype and
        // tv_order_details_shopnamePotype.
        poType = intent.getStringExtra("potype")
    }

    override fun initView() {
        img_head_left.setOnClickListener { finish() }

        tv_head_title.text = "订单详情"

        // The request is asynchronous, so the order-type text below is set before any details
        // arrive.
        loadOrderDetail()

        tv_order_details_potype.text = poType
    }
    // 加载订单详情
    private fun loadOrderDetail() {
        // The same dialog goes both to LoadingTransformer and to the observer, so either side can
        // act on it.
        val loadingDialog = showLoadingDialog()
        val bean = BaseRequestBean<Any>()
        val baseData = BaseData()
        with(baseData) {
            // The detail call carries the shop id in para1 and the order id in para2.
            para1 = shopId
            para2 = orderId
        }
        bean.basedata = baseData
        bean.signRequest()

        LogUtil.log("==baseBean$bean")
        ApiClient.getInstance().request("Order","OrderByMemberDetail",bean)
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(object: ResultObserver<BaseResultBean<ArrayList<OrderByMemberDetailBean>>>(this,loadingDialog){
                    override fun onSubscribed(d: Disposable) {
                        // Storing the subscription in disposables lets it be disposed together
                        // with the activity's other requests.
                        disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(result: BaseResultBean<ArrayList<OrderByMemberDetailBean>>) {
                        LogUtil.log(result.toString())
                        if (result.code == 0) {
                            // Only the first order in the list is shown; a code of 0 with an empty
                            // list makes first() throw NoSuchElementException.
                            bindOrderDetail(result.data.first())
                        } else {
                            showShortToast(result.message)
                        }
                    }
                })
    }

    // 生成查询商品信息参数
    private fun buildCondition():GoodsListByCondition{
        // Each call returns a new condition. Only orderby is set to a non-empty value, "1"; fields
        // left unassigned, such as shopid and producttype, keep their "" defaults.
        val condition = GoodsListByCondition()
        with(condition){
            classifyno = ""
            orderby = "1"
            property = ""
            orderbyway = ""
            productname = ""
            stockif = ""
            membergrade = ""
        }
        return condition
    }
    // 加载商品列表
    private fun loadProductList(sbp006:String){
        val loadingDialog = showLoadingDialog()
        val bean = BaseRequestBean<Any>()
        val baseData = BaseData()
        with(baseData) {
            // Each request asks for 10 items of whatever page pageIndex holds at call time.
            pageindex = pageIndex
            pagesize = 10
        }
        bean.basedata = baseData
        bean.dataList = buildCondition()
        bean.signRequest()
        bean.signRequest()

        LogUtil.log("==baseBean$bean")
        ApiClient.getInstance().request("Product","GoodsListByCondition",bean)
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(object: ResultObserver<BaseResultBean<ArrayList<GoodsListByConditionBean>>>(this,loadingDialog){
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(result: BaseResultBean<ArrayList<GoodsListByConditionBean>>) {
                        LogUtil.log(result.toString())
                        if (result.code == 0) {
                            // A null data field becomes an empty page instead of a null passed to
                            // refreshList.
                            val tempList = arrayListOf<GoodsListByConditionBean>()
                            result.data?.let { tempList.addAll(it) }
                            // Passes the page number, the refresh layout, the product list view,
                            // the new page, the accumulated list, the adapter, a false flag and
                            // the load-more view to the shared helper.
                            refreshList(pageIndex,refresh_order_details,img_rv_order_details_productList,tempList,goodsList,adapterProduct,false,loadM_order_details)
                        } else {
                            showShortToast(result.message)
                        }
                    }
                })
    }




    // 绑定数据
    private fun bindOrderDetail(orderByMemberDetailBean: OrderByMemberDetailBean){

        tv_order_details_paijian.text = orderByMemberDetailBean.trackinfo

        // 物流信息
        if (orderByMemberDetailBean.TrackingNo != "" && orderByMemberDetailBean.fastcompanycode != null){
            rel_order_details_wuliu.setOnClickListener{
                val intent = Intent(this@OrderDetailsActivity, OrderTrackingActivity::class.java)
                // OrderTrackingActivity receives the tracking number and courier code under the
                // keys "trackingno" and "fastcompanycode".
                intent.putExtra("trackingno",orderByMemberDetailBean.TrackingNo)
                intent.putExtra("fastcompanycode",orderByMemberDetailBean.fastcompanycode)
                startActivity(intent)
            }
        }
        // 绑定收货地址并判断是否有收货地址
        if (orderByMemberDetailBean.OnLineAddressDetail == null || orderByMemberDetailBean.OnLineAddressDetail!!.isEmpty()){
            rel_order_details_address.visibility = View.GONE
            tv_order_details_noaddress.visibility = View.VISIBLE
        }else{
            rel_order_details_address.visibility = View.VISIBLE
            tv_order_details_noaddress.visibility =View.GONE

            // The address text is split by position: the address is everything before 【, the name
            // runs from after 【 to the last space, and the phone runs from after that space up to
            // but not including the final character. For example, "A Rd 1【Li 138】" gives address
            // "A Rd 1", name "Li" and phone "138". The text must contain 【 followed later by a
            // space, or substring throws.
            val addressName = orderByMemberDetailBean.OnLineAddressDetail!!.substring(orderByMemberDetailBean.OnLineAddressDetail!!.indexOf("【") + 1,orderByMemberDetailBean.OnLineAddressDetail!!.lastIndexOf(" "))
            // The full length is used so the phone substring stops one character before the end.
            val addressCount = orderByMemberDetailBean.OnLineAddressDetail!!.length
            val addressPhone = orderByMemberDetailBean.OnLineAddressDetail!!.substring(orderByMemberDetailBean.OnLineAddressDetail!!.lastIndexOf(" ") + 1,addressCount-1)
            val address = orderByMemberDetailBean.OnLineAddressDetail!!.substring(0,orderByMemberDetailBean.OnLineAddressDetail!!.indexOf("【"))
            tv_order_details_addressName.text = addressName
            tv_order_details_addressPhone.text = addressPhone
            tv_order_details_OnLineAddressDetail.text = address
        }

        tv_order_details_shopname.text = orderByMemberDetailBean.shopname
        tv_order_details_shopnamePotype.text = poType
        // 适配器
        val layoutManager = LinearLayoutManager(this)
        rv_order_details.layoutManager = layoutManager
        rv_order_details.adapter = adapter
        // Turning off nested scrolling lets the surrounding scroll view scroll this list along
        // with the rest of the page.
        rv_order_details.isNestedScrollingEnabled = false
        // goodslist is force-unwrapped here and again below, so a null list throws.
        adapter.items = orderByMemberDetailBean.goodslist!!

        tv_order_details_SB023.text = orderByMemberDetailBean.SB023.toString()
        tv_order_details_SB028.text = orderByMemberDetailBean.SB028.toString()
        // The payment amount is prefixed with the yuan sign, and the two counts before it are
        // shown as plain numbers.
        tv_order_details_SB029.text = "￥" + orderByMemberDetailBean.SB029

        // 订单编号  可复制
        tv_order_details_SB002.text = "订单编号    " + orderByMemberDetailBean.SB002
        // Puts the order number on the system clipboard as plain text under the label "Label",
        // then confirms with a toast.
        tv_order_details_fuzhiSB002.setOnClickListener{
            // 获取系统剪贴板
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建一个剪贴数据集，包含一个普通文本数据条目（还可以添加其它数据条目）
            val clipData = ClipData.newPlainText("Label",orderByMemberDetailBean.SB002.toString())
            // 把剪贴数据设置到系统剪贴板
            clipboard.primaryClip = clipData

            showShortToast("复制成功")
        }
        // 交易编号
        if (orderByMemberDetailBean.transaction_id != null && orderByMemberDetailBean.transaction_id!!.isNotEmpty()){
            tv_order_details_transaction_id.text = "交易编号    " + orderByMemberDetailBean.transaction_id
        }else{
            tv_order_details_transaction_id.text = "交易编号    "
        }
        // 时间
        tv_order_details_CREATE_DATE.text = "下单时间    " + orderByMemberDetailBean.CREATE_DATE.truncateAtDot()
        if (orderByMemberDetailBean.SB015 != null && orderByMemberDetailBean.SB015!!.isNotEmpty()){
            tv_order_details_SB015.text = "付款时间    " + orderByMemberDetailBean.SB015.truncateAtDot()
        }else{
            tv_order_details_SB015.text =  "付款时间    "
        }

        if (orderByMemberDetailBean.ProcessDate != null && orderByMemberDetailBean.ProcessDate!!.isNotEmpty()){
            tv_order_details_ProcessDate.text = "发货时间    " + orderByMemberDetailBean.ProcessDate.truncateAtDot()
        }else{
            tv_order_details_ProcessDate.text = "发货时间    "
        }

        if (orderByMemberDetailBean.confirmdate != null && orderByMemberDetailBean.confirmdate!!.isNotEmpty()){
            tv_order_details_confirmdate.text = "收货时间    " + orderByMemberDetailBean.confirmdate.truncateAtDot()
        }else{
            tv_order_details_confirmdate.text = "收货时间    "
        }

        // 绑定商品列表
        val layoutManagerProductList = GridLayoutManager(this,2)
        rv_order_details_productList.layoutManager = layoutManagerProductList
        rv_order_details_productList.adapter = adapterProduct
        rv_order_details_productList.isNestedScrollingEnabled = false
        // The first load uses pageIndex as it stands, which is 1 unless it has already been
        // changed.
        loadProductList(orderByMemberDetailBean.goodslist!!.first().SBP006)
        refresh_order_details.setOnRefreshListener{
            // Resetting to 1 before loading makes refreshList treat the response as a fresh first
            // page.
            pageIndex = 1
            loadProductList(orderByMemberDetailBean.goodslist!!.first().SBP006)
        }
        loadM_order_details.setOnLoadMoreListener(object : LoadMoreScrollView.OnLoadMoreListener {
            override fun onLoadMore() {
                // The page number is increased before the request, so refreshList receives the
                // page that was just asked for.
                pageIndex += 1
                loadProductList(orderByMemberDetailBean.goodslist!!.first().SBP006)
            }
        })
    }

    // @Keep stops code shrinking from removing or renaming this class. Every property is a
    // nullable String defaulting to "", and an instance is sent as the request's dataList.
    @Keep
    data class GoodsListByCondition(var classifyno:String?="",var orderby:String?="",var orderbyway:String?="",
                                    var productname:String?="",var producttype:String?="",var property:String?="",
                                    var scorerange:String?="",var shopid:String?="",var stockif:String?="",
                                    var supplierno:String?="",var topclassify:String?="",var vscorerange:String?="",
                                    var membergrade:String?="")
}
