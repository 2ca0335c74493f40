/*
 * Shows a paged two-column grid of products from the "Product"/"GoodsListByCondition" request,
 * filtered by the category, property and member grade passed in the launching intent, by search
 * text, and by a sales or price sort. The sort buttons, the search button, the keyboard search
 * action and a category pick all change the mutable filter fields, reset the listener's page to 1
 * and call loadProductPage(1). That method reads the current fields through buildCondition and
 * hands the results to refreshList together with goodsList and the adapter. The category popup
 * fetches its list on the first open, caches it in classifyList, and is rebuilt each time it is
 * shown.
 */
package com.melroto.nongjilianmeng.home.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.Keep
import android.support.annotation.LayoutRes
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.refreshList
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.common.startActivityWithIntent
import com.melroto.nongjilianmeng.home.adapter.ProductListAdapter
import com.melroto.nongjilianmeng.home.adapter.ShopListClassifynoAdapter
import com.melroto.nongjilianmeng.model.GoodsClassifyListBean
import com.melroto.nongjilianmeng.model.GoodsListByConditionBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.ActivityRegistry
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.CustomPopWindow

import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_product_list.*
import kotlinx.android.synthetic.main.popup_dialog_wrap.view.*

import java.util.ArrayList

/**
 * @ClassName ProductListActivity
 * @Description 商品列表
 */
class ProductListActivity : BaseActivity() {

    /**
     * One adapter instance is reused by every popup that createPopWindow builds, so its items and
     * selected position carry over from one opening to the next.
     */
    private val classifynoAdapter: ShopListClassifynoAdapter by lazy {// 分类数据布局
        ShopListClassifynoAdapter(R.layout.rv_item_shop_list_classifyno)
    }

    /**
     * Assigned only in createPopWindow, which runs before every showAsDropDown call, so each
     * opening replaces the previous window.
     */
    private lateinit var mCustomPopWindow: CustomPopWindow

    private val adapter : ProductListAdapter by lazy { // 商品
        ProductListAdapter(R.layout.rv_item_product_list)
    }

    /**
     * Accumulates the pages of products; it is passed to refreshList with the page number so that
     * refreshList can combine each new page with the earlier ones.
     */
    private val goodsList = ArrayList<GoodsListByConditionBean>()
    /**
     * Assigned in initView; every filter change sets its currentPage back to 1 so that later
     * load-more calls continue from the new first page.
     */
    private lateinit var listener: RefreshLoadListener

    /**
     * An empty value means the request carries no category filter; picking the "综合" entry clears
     * it again.
     */
    var classifyNo = ""
    private var classifyName = ""
    private var property = ""
    var memberGrade = ""
    /**
     * Starts at "1" and goes back to "1" when "综合" is picked; the sales button sets "2" and the
     * price button sets "5". orderByWay stays empty until one of those buttons is tapped.
     */
    var orderBy = "1"
    var orderByWay = ""
    /**
     * An empty list tells openClassifyPopup to request the categories from the server instead of
     * showing the popup at once.
     */
    private var classifyList :List<GoodsClassifyListBean> = emptyList()

    /**
     * Reads the four string extras the launching intent supplies; they become the starting filters
     * for every request.
     */
    override fun initData() {
        super.initData()
        classifyNo = intent.getStringExtra("classifyno")
        classifyName = intent.getStringExtra("ClassifyName")
        property = intent.getStringExtra("property")
        memberGrade = intent.getStringExtra("membergrade")
        // When the name is empty, the label from the layout is kept.
        if (classifyName != "") tv_product_list_classif.text = classifyName
    }

    override fun initView() {
        img_head_left.setOnClickListener { finish() }
        // Picks the header title from memberGrade; any grade other than the three listed gets
        // "商品列表".
        tv_head_title.text = if (memberGrade== "M002"){
            "168元专区"
        }else if (memberGrade== "M003"){
            "1980元专区"
        }else if (memberGrade== "M004"){
            "提货点"
        }else{
            "商品列表"
        }
        // 数据初始化
        rv_product_list.layoutManager = GridLayoutManager(this, 2)
        rv_product_list.adapter = adapter
        loadProductPage(1) // 接口请求商品列表 数据
        // RefreshLoadListener calls loadPage with whatever page number it is tracking, so
        // pull-to-refresh and load-more use the same request path as the first load.
        listener = object : RefreshLoadListener(refresh_product_list, rv_product_list) {
            override fun loadPage(page: Int) {
                loadProductPage(page) // 接口请求商品列表 数据
            }
        }
        // 跳转详情
        adapter.onItemClick = { shopListRecBean ->
            val intent = Intent(this@ProductListActivity, ProductDetailsActivity::class.java)
            intent.putExtra("type", "LuckyMallFragment")
            intent.putExtra("membergrade", memberGrade)
            intent.putExtra("shopid", shopListRecBean.shopid)
            intent.putExtra("ProductNo", shopListRecBean.ProductNo)
            intent.putExtra("ProductName", shopListRecBean.ProductName)
            startActivity(intent)
        }
        // 弹出分类view
        lin_product_list_classif.setOnClickListener { openClassifyPopup() }
        // 按销量排序
        lin_product_list_sales.setOnClickListener {
            // The label cycles on each tap: "销量" goes to "销量从低到高排" with asc, the next tap goes to
            // "销量从高到低排" with desc, then back to asc. The price label is reset, so the next price
            // tap starts from ascending.
            orderBy = "2"
            tv_product_list_sales.isSelected = true
            tv_product_list_price.isSelected = false
            tv_product_list_price.text = "价格排序"
            when(tv_product_list_sales.text.toString()){
                "销量从低到高排" -> {
                    tv_product_list_sales.text = "销量从高到低排"
                    orderByWay = "desc"
                }
                "销量从高到低排" -> {
                    tv_product_list_sales.text = "销量从低到高排"
                    orderByWay = "asc"
                }
                "销量" -> {
                    tv_product_list_sales.text = "销量从低到高排"
                    orderByWay = "asc"
                }
            }
            listener.currentPage = 1
            loadProductPage(1)
        }
        // 按照价格排序
        lin_product_list_price.setOnClickListener {
            // The price button mirrors the sales cycle: "价格排序" goes to low-to-high with asc, then
            // to high-to-low with desc, and back to asc. The sales label returns to "销量".
            orderBy = "5"
            tv_product_list_sales.isSelected = false
            tv_product_list_price.isSelected = true
            tv_product_list_sales.text = "销量"
            when(tv_product_list_price.text.toString()){
                "价格从高到低排" -> {
                    tv_product_list_price.text = "价格从低到高排"
                    orderByWay = "asc"
                }
                "价格从低到高排" -> {
                    tv_product_list_price.text = "价格从高到低排"
                    orderByWay = "desc"
                }
                "价格排序" -> {
                    tv_product_list_price.text = "价格从低到高排"
                    orderByWay = "asc"
                }
            }
            listener.currentPage = 1
            loadProductPage(1)
        }
        // 搜索商品
        tv_product_list_search.setOnClickListener{
            // The search text is not stored in a field; buildCondition reads it from the edit box
            // when the request is built.
            listener.currentPage = 1
            loadProductPage(1)
        }
        edt_product_list_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 搜索/完成键或回车键按下时搜索并收起软键盘
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && KeyEvent.ACTION_DOWN == event.action) {
                    listener.currentPage = 1
                    loadProductPage(1)
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        val focused = currentFocus
                        imm.hideSoftInputFromWindow(focused.windowToken, 0)
                    }
                    // Returning true consumes the event, so the editor does not run its own
                    // default handling for this action.
                    return true
                }
                return false
            }
        })
    }

    /**
     * With no cached categories, the popup is shown from requestClassifyList's success callback.
     * With a cached list, it is rebuilt and shown directly.
     */
    private fun openClassifyPopup() {
        if (classifyList.isEmpty()) {
            requestClassifyList()
        } else {
            classifynoAdapter.items = classifyList
            // The count includes the "综合" entry. For example, eight server categories plus "综合"
            // make nine, which selects the popup_dialog_height layout.
            if (classifyList.size > 8) {
                createPopWindow(R.layout.popup_dialog_height)
            } else {
                createPopWindow()
            }
            mCustomPopWindow.showAsDropDown(lin_product_list_classif)
        }
        // The handler is assigned again on every open, but it is the same logic each time and it
        // reads the activity's current fields.
        classifynoAdapter.onItemClick = { bean ->
            if ("-1" == bean.ClassifyNo) {
                tv_product_list_classif.isSelected = false
                tv_product_list_sales.isSelected = false
                tv_product_list_price.isSelected = false
                tv_product_list_sales.text = "销量"
                tv_product_list_price.text = "价格排序"
                classifyNo = ""
                orderBy = "1"
                orderByWay = ""
            } else {
                // A null ClassifyNo becomes an empty string, which sends no category filter.
                classifyNo = bean.ClassifyNo ?: ""
                tv_product_list_classif.isSelected = true
            }
            tv_product_list_classif.text = bean.ClassifyName
            listener.currentPage = 1
            loadProductPage(1)
            mCustomPopWindow.dismiss()
        }
    }

    /**
     * Inflates a fresh content view and attaches the shared adapter to its rv_spinner, so the same
     * items appear whichever layout is chosen.
     */
    private fun createPopWindow(@LayoutRes layout: Int = R.layout.popup_dialog_wrap) {
        val contentView = LayoutInflater.from(this).inflate(layout, null)
        contentView.rv_spinner.layoutManager = LinearLayoutManager(this)
        contentView.rv_spinner.adapter = classifynoAdapter
        // 设置下拉框
        classifynoAdapter.setRecyclerView(contentView.rv_spinner)
        val builder = CustomPopWindow.PopupWindowBuilder(this)
        builder.setView(contentView)
        // The popup takes the full screen width and wraps its height to the content of the chosen
        // layout.
        builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mCustomPopWindow = builder.create()
    }

    private fun requestClassifyList() {
        val loadingDialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        // The category request sends only an empty para1 and no filter list.
        baseData.para1 = ""
        baseBean.basedata = baseData
        baseBean.signRequest()
        LogUtil.log("==baseBean" + baseBean)
        ApiClient.getInstance().request("Product", "GoodsClassifyList", baseBean)
            .compose(LoadingTransformer.create(loadingDialog)) // 设置LoadingDialog
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<GoodsClassifyListBean>>>(this, loadingDialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(errorMsg: String) {
                    this@ProductListActivity.showShortToast(errorMsg)
                }

                override fun onSuccess(result: BaseResultBean<ArrayList<GoodsClassifyListBean>>) {
                    LogUtil.log(result.toString())
                    if (result.code == 0) {
                        // The synthetic "综合" entry uses "-1" for its ClassifyNo, which the
                        // item-click handler treats as "clear all filters".
                        val classifies = arrayListOf(GoodsClassifyListBean("综合", "-1", "-1","-1",false))
                        classifies.addAll(result.data)
                        classifyList = classifies
                        var selectedIndex = -1
                        if (classifyNo != "" ){
                            // Starts at 1 to skip the "综合" entry at index 0. selectedIndex stays -1 when no
                            // entry matches classifyNo, so no row is marked selected.
                            for (i in 1 until classifyList.size) {
                                if (classifyNo == classifyList[i].ClassifyNo) {
                                    classifyList[i].isSelected = true
                                    selectedIndex = i
                                }
                            }
                            // Not reached when classifyNo is empty. If several rows match, each
                            // one is flagged, but the position passed is the last match.
                            classifynoAdapter.setSelectedPosition(selectedIndex)
                        }
                        classifynoAdapter.items = classifyList
                        if (classifyList.size > 8) {
                            createPopWindow(R.layout.popup_dialog_height)
                        } else {
                            createPopWindow()
                        }
                        // The popup opens only after a successful reply with code 0; a failure or
                        // any other code shows a toast and no popup.
                        mCustomPopWindow.showAsDropDown(lin_product_list_classif)
                    } else {
                        this@ProductListActivity.showShortToast(result.message)
                    }
                }
            })
    }


    /**
     * Registers the activity with ActivityRegistry after the layout is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_list)
        ActivityRegistry.addActivity(this)
    }

    private fun loadProductPage(page : Int){
        val loadingDialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        baseData.pageindex = page
        // Pages hold 10 items, so page 3 asks the server for items 21 to 30.
        baseData.pagesize = 10
        baseBean.basedata = baseData
        // The condition is built at call time, so the latest sort, category and search text go
        // into every page request, including load-more pages.
        baseBean.dataList = buildCondition() // 接口请求商品列表 接口
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Product", "GoodsListByCondition", baseBean)
            .compose(LoadingTransformer.create(loadingDialog)) // 设置LoadingDialog
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<GoodsListByConditionBean>>>(this, loadingDialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(errorMsg: String) {
                    this@ProductListActivity.showShortToast(errorMsg)
                }

                override fun onSuccess(result: BaseResultBean<ArrayList<GoodsListByConditionBean>>) {
                    LogUtil.log(result.toString())
                    if (result.code == 0) {
                        val list = ArrayList<GoodsListByConditionBean>()
                        if (result.data != null) list.addAll(result.data)
                        // Only a first page with exactly one product opens the detail screen, for
                        // example a search that matches one name. The list is still refreshed
                        // underneath.
                        if (page == 1 && list.size == 1){ // 下拉刷新 如果搜到的商品数据 只有一件，那么就跳转商品详情页
                            val intent = Intent()
                            intent.putExtra("type", "LuckyMallFragment")
                            intent.putExtra("shopid", list.first().shopid)
                            intent.putExtra("ProductNo", list.first().ProductNo)
                            intent.putExtra("ProductName", list.first().ProductName)
                            intent.putExtra("membergrade", memberGrade ) // 专区商品
                            this@ProductListActivity.startActivityWithIntent(ProductDetailsActivity::class.java, intent)
                        }
                        // refreshList receives the page number, the refresh view,
                        // img_product_list, the new items and the accumulated list, so it can
                        // handle both the first page and load-more pages.
                        this@ProductListActivity.refreshList(page, refresh_product_list, img_product_list, // 接口请求商品列表 刷新数据
                            list, goodsList, adapter, refreshLoadListener = listener)
                    } else {
                        this@ProductListActivity.showShortToast(result.message)
                    }
                }
            })
    }

    /**
     * stockif is passed as an empty string; producttype, scorerange, shopid, supplierno,
     * topclassify and vscorerange keep their empty defaults.
     */
    private fun buildCondition() = GoodsListByCondition(classifyno = classifyNo,
        orderby = orderBy,
        property = property,
        orderbyway = orderByWay,
        productname = edt_product_list_search.text.toString(),
        stockif = "",
        membergrade = memberGrade
        )


    @Keep
    data class GoodsListByCondition(
        var classifyno: String? = "",
        var orderby: String? = "",
        var orderbyway: String? = "",
        var productname: String? = "",
        var producttype: String? = "",
        var property: String? = "",
        var scorerange: String? = "",
        var shopid: String? = "",
        var stockif: String? = "",
        var supplierno: String? = "",
        var topclassify: String? = "",
        var vscorerange: String? ="",
        var membergrade: String? = ""
    )
}// 商品列表
