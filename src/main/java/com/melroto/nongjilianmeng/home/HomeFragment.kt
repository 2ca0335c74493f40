/*
 * Drives the home screen: initViews sets the login overlay, builds the carousel holder, fires up
 * to four requests (ad carousel, lottery banner, categories when logged in, product page) and
 * wires the lists, refresh and click handlers. Each request opens its own loading dialog, hands it
 * to LoadingTransformer and ResultObserver, adds its subscription to disposables, and toasts on
 * failure or on any code other than 0. classifyNo and pageIndex are shared state: category taps,
 * pull-to-refresh and load-more set them before calling getProductList, which captures both and
 * drops replies that no longer match. slideImage must be assigned before startAD's reply reaches
 * showCarousel.
 */
package com.melroto.nongjilianmeng.home

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseFragment
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.hasMS001
import com.melroto.nongjilianmeng.common.refreshList
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.common.startActivityWithIntent
import com.melroto.nongjilianmeng.home.activity.ProductDetailsActivity
import com.melroto.nongjilianmeng.home.activity.ProductListActivity
import com.melroto.nongjilianmeng.home.activity.StoreListActivity
import com.melroto.nongjilianmeng.home.activity.YouXueTangActivity
import com.melroto.nongjilianmeng.home.adapter.HomeClassifyAdapter
import com.melroto.nongjilianmeng.home.adapter.ProductClassifAdapter
import com.melroto.nongjilianmeng.home.adapter.ProductListAdapter
import com.melroto.nongjilianmeng.login.LoginActivity
import com.melroto.nongjilianmeng.model.AddressBean
import com.melroto.nongjilianmeng.model.CarouselBean
import com.melroto.nongjilianmeng.model.GoodsClassifyListBean
import com.melroto.nongjilianmeng.model.GoodsListByConditionBean
import com.melroto.nongjilianmeng.model.LotteryRecordOfHenBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil.log
import com.melroto.nongjilianmeng.util.RxBus
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.ImageLoader
import com.melroto.nongjilianmeng.util.ui.LoadMoreScrollView
import com.melroto.nongjilianmeng.util.ui.SlideImage
import com.superluo.textbannerlibrary.TextBannerView
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.support.v4.find

class HomeFragment : BaseFragment() {

    /**
     * Lazy in a fragment field, so one instance lives as long as the fragment and is reused when
     * the view is recreated; getProductList passes it to refreshList and its onItemClick opens
     * ProductDetailsActivity.
     */
    private val adapter by lazy { ProductListAdapter(R.layout.adapter_product_list) }

    /**
     * Holds the fixed eight-entry icon grid that initViews fills from iconResIds and
     * categoryNames; it is never loaded from the server.
     */
    private val adapterClassify by lazy { HomeClassifyAdapter(R.layout.adapter_home_classify) }

    /** 分类数据 */
    private val productClassifAdapter by lazy { ProductClassifAdapter(R.layout.adapter_product_classification) }

    /** 轮播 */
    // Built in initViews for each new view, because find() needs the inflated view and a
    // recreated view brings its own pager and dot row.
    private lateinit var slideImage: SlideImage

    /** 分类id */
    var classifyNo = ""

    /** 页码 */
    var pageIndex = 1

    /** 列表数据 */
    private val goodsList = ArrayList<GoodsListByConditionBean>()

    /**
     * 前八个首页
     */
    private val iconResIds = listOf(
        R.mipmap.main_icon_jiandan,
        R.mipmap.main_icon_nongdi,
        R.mipmap.main_icon_tihuodian,
        R.mipmap.main_icon_muchang,
        R.mipmap.main_icon_yuchang,
        R.mipmap.main_icon_guochang,
        R.mipmap.main_icon_xingnong,
        R.mipmap.main_icon_jiankong
    )
    /**
     * Paired with iconResIds by index, so both lists must keep the same length and order;
     * adapterClassify.onItemClick switches on these exact strings, so renaming an entry changes
     * which branch a tap takes.
     */
    private val categoryNames = listOf("捣蛋", "农场", "提货点", "牧场", "鱼场", "果场", "兴农基地", "监控溯源")


    /**
     * 首页分类
     */
    private fun getCategories() {
        // Every request method in this class follows this shape: one dialog handed to both
        // LoadingTransformer and the ResultObserver.
        val loading = showLoadingDialog()
        // Asks for page 1 with page size 12 and empty para fields; no later page is ever
        // requested, so the strip shows only what this first page returns.
        val baseBean = BaseRequestBean<Any>().apply {
            basedata = BaseData().apply {
                para1 = ""
                para2 = ""
                para3 = ""
                pageindex = 1
                pagesize = 12
            }
        }

        // Signing runs on the fully built bean, here and in getProductList; the form posts in
        // startAD and lotteryRecordOfHen go out without this step.
        baseBean.signRequest()
        log("==baseBean$baseBean")
        ApiClient.getInstance().request("Product","GoodsClassifyList",baseBean)
            .compose(LoadingTransformer.create(loading))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<GoodsClassifyListBean>>>(
                    activity!!, loading) {

                override fun onSubscribed (d: Disposable) {
                    disposables.add(d)
                }
                override fun onFailure (message: String) {
                    showShortToast(message)
                }
                override fun onSuccess (result: BaseResultBean<ArrayList<GoodsClassifyListBean>>) {
                    log(result.toString())
                    // Only code 0 counts as success; any other code shows the server's message and
                    // leaves the category strip as it was.
                    if (result.code == 0){
                        showCategoryList(result.data)
                    }else{
                        showShortToast(result.message)
                    }
                }
            })
    }


    /**
     * 组装搜索，带入部分过滤的数据
     */
    private fun getCondition(): GoodsListByCondition {
        return GoodsListByCondition().apply {
            // Only classifyno changes between calls, read from classifyNo when the condition is
            // built; orderby is fixed at "1" and the other filters go out empty.
            classifyno = classifyNo
            orderby = "1"
            property = ""
            orderbyway = ""
            productname = ""
            stockif = ""
            membergrade = ""
        }
    }

    /**
     * 首页中奖记录
     */
    private fun lotteryRecordOfHen() {
        val loading = showLoadingDialog()
        val params = HashMap<String,String>().apply {
            put("mode","01")
        }
        // A form post with a fixed mode, unlike the signed bean requests in getCategories and
        // getProductList.
        ApiClient.getInstance().postForm("Marketing","LotteryRecordOfHen",params)
            .compose(LoadingTransformer.create(loading))
            .subscribe(object : ResultObserver<BaseResultBean<List<LotteryRecordOfHenBean>>>(
                    activity!!, loading) {
                override fun onSubscribed (d: Disposable) {
                    disposables.add(d)
                }
                override fun onFailure (message: String) {
                    showShortToast(message)
                }
                override fun onSuccess (result: BaseResultBean<List<LotteryRecordOfHenBean>>) {
                    log(result.toString())
                    if (result.code == 0){
                        // An empty list leaves the banner with whatever it already held and shows
                        // no toast.
                        if (result.data.isNotEmpty()){
                            val messages = ArrayList<String>()
                            for (data in result.data) {
                                // Each record becomes one banner line, nickname and remark in
                                // parentheses: a record with NickName "A" and Remark "B" yields
                                // "(A B)".
                                val msg = "(${data.NickName} ${data.Remark})"
                                messages.add(msg)
                            }
                            // The banner view is looked up when the reply arrives rather than kept
                            // in a field.
                            find<TextBannerView>(R.id.tv_banner).setDatas(messages)
                        }
                    }else{
                        showShortToast(result.message)
                    }
                } })


    }

    /**
     * Loads one page of the product grid for the current classifyNo and pageIndex; called on first
     * show, on pull-to-refresh and category tap (page reset to 1) and on load-more (page raised by
     * one).
     */
    private fun getProductList() {
        val loading = showLoadingDialog()
        // The page and category asked for are kept, so onSuccess can drop the reply of a request
        // whose page or category has changed since.
        val page = pageIndex
        val classify = classifyNo
        val baseBean = BaseRequestBean<Any>().apply {
            basedata = BaseData().apply {
                // Reads pageIndex at the same moment as page above, so the request and the
                // staleness check agree; page size is 10.
                pageindex = pageIndex
                pagesize = 10
            }
            // dataList carries the filter from getCondition, so the category sent is classifyNo as
            // it stood at this point.
            dataList = getCondition()
        }

        baseBean.signRequest()
        log("==baseBean$baseBean")
        ApiClient.getInstance().request("Product","GoodsListByCondition",baseBean)
            .compose(LoadingTransformer.create(loading))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<GoodsListByConditionBean>>>(
                    activity!!, loading) {

                override fun onSubscribed (d: Disposable) {
                    disposables.add(d)
                }
                override fun onFailure (message: String) {
                    showShortToast(message)
                }
                override fun onSuccess (result: BaseResultBean<ArrayList<GoodsListByConditionBean>>) {
                    log(result.toString())
                    if (result.code == 0){
                        // Example: load-more raises pageIndex from 1 to 2 and sends page 2; a
                        // category tap then resets pageIndex to 1 and sends again; when page 2's
                        // reply lands, 2 != 1 and it is dropped. The check sits inside the code 0
                        // branch, so a stale nonzero code still toasts.
                        if (page != pageIndex || classify != classifyNo) return
                        // pageItems holds only this response's page. goodsList keeps the rows gathered
                        // across pages and is handed to refreshList alongside it.
                        val pageItems = ArrayList<GoodsListByConditionBean>()
                        // A null data yields an empty pageItems rather than a crash, so refreshList still
                        // runs and can show the empty view.
                        result.data?.let { pageItems.addAll(it) }

                        // This method does no merging of its own; after the staleness check
                        // pageIndex equals page, and refreshList receives this page's items, the
                        // accumulated goodsList and the refresh, empty-state and load-more views.
                        refreshList(
                            pageIndex = pageIndex
                            , refreshLay = find(R.id.refresh_home)
                            , emptyView = find(R.id.img_rv_home_productList)
                            , items = pageItems
                            , itemsToAdd = goodsList
                            , adapter = adapter
                            , loadMoreScrollView = find(R.id.loadM_home)
                        )
                    }else{
                        showShortToast(result.message)
                    }
                }
            })
    }

    /**
     * 首页轮播广告
     */
    private fun startAD() {
        val loading = showLoadingDialog()
        val params = HashMap<String,String>().apply {
            put("imgtype","78")
            // shopid is sent only when the user is logged in; logged-out requests carry only
            // imgtype and classify.
            if (hasMS001){
                put("shopid",MS001)
            }

            put("classify", "01")
        }
        // Posted as a form to the Login service's StartAD action; a code 0 reply's list of
        // CarouselBean goes to showCarousel.
        ApiClient.getInstance().postForm("Login","StartAD",params)
            .compose(LoadingTransformer.create(loading))
            .subscribe(object : ResultObserver<BaseResultBean<List<CarouselBean>>>(
                    activity!!, loading) {
                override fun onSubscribed (d: Disposable) {
                    disposables.add(d)
                }
                override fun onFailure (message: String) {
                    showShortToast(message)
                }
                override fun onSuccess (result: BaseResultBean<List<CarouselBean>>) {
                    log(result.toString())
                    if (result.code == 0){
                        showCarousel(result.data)
                    }else{
                        showShortToast(result.message)
                    }
                }
            })
    }

    /**
     * Wires the whole screen in one pass: login overlay, carousel holder, the starting requests,
     * refresh and load-more listeners, the three RecyclerViews and every click handler.
     */
    override fun initViews() {
        // An empty login id counts as logged out and shows the blocking overlay. Tapping it only
        // offers the login dialog.
        if (!hasMS001) {
            //只有没有登录时才显示遮罩
            find<View>(R.id.view_home_notLogin).visibility = View.VISIBLE

            find<View>(R.id.view_home_notLogin).setOnClickListener {
                // The 农场 branch below builds the same dialog again, so changing its text or
                // buttons means changing both.
                AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("您还未登录，请登录")
                    .setNegativeButton("去登录") { _, _ ->
                        startActivityWithIntent(LoginActivity::class.java)
                    }
                    .setNeutralButton("取消") { _, _ -> }
                    .show()
            }
        } else {
            //登录则遮罩置为Gone
            find<View>(R.id.view_home_notLogin).visibility = View.GONE
        }

        // Must be assigned before startAD, whose reply calls showCarousel on this instance; a
        // missing lateinit value throws on access.
        slideImage = SlideImage(find(R.id.vp_home), activity, find(R.id.lin_vp_home))
        startAD()
        lotteryRecordOfHen()
        // Without login the category strip stays empty, yet getProductList below still runs with
        // whatever classifyNo holds.
        if (hasMS001){
            getCategories()
        }

        getProductList()

        //首页上拉下拉刷新
        find<SwipeRefreshLayout>(R.id.refresh_home).setOnRefreshListener {
            // Reset before the call so the request asks for the first page; replies already in
            // flight for other pages then fail the staleness check.
            pageIndex = 1
            getProductList()
        }
        find<LoadMoreScrollView>(R.id.loadM_home).setOnLoadMoreListener {
            // Raised before the request is sent, so the value getProductList captures is the next
            // page.
            pageIndex ++
            getProductList()
        }



        //商品列表
        find<RecyclerView>(R.id.rv_home_productList).layoutManager = GridLayoutManager(activity, 2)
        find<RecyclerView>(R.id.rv_home_productList).adapter = adapter
        find<RecyclerView>(R.id.rv_home_productList).isNestedScrollingEnabled = false



        //首页分类列表
        find<RecyclerView>(R.id.rv_home_classif_top).layoutManager = GridLayoutManager(activity, 4)
        find<RecyclerView>(R.id.rv_home_classif_top).adapter = adapterClassify
        find<RecyclerView>(R.id.rv_home_classif_top).isNestedScrollingEnabled = false
        // Reuses AddressBean as an icon and label pair: code holds the icon's resource id as a
        // string and name the label, so index 1 gives name 农场 with code set to main_icon_nongdi's
        // id.
        val classifyItems = ArrayList<AddressBean>()
        for (i in iconResIds.indices) {
            val addressBean = AddressBean().apply {
                code = iconResIds[i].toString()
                name = categoryNames[i]
            }
            classifyItems.add(addressBean)
        }
        // Set on every view creation from the two local lists, never from the network.
        adapterClassify.items = classifyItems


        //分类单元
        find<RecyclerView>(R.id.rv_home_classif).layoutManager = LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
        find<RecyclerView>(R.id.rv_home_classif).adapter = productClassifAdapter
        productClassifAdapter.setRecyclerView(find(R.id.rv_home_classif))

        // 点击分类item
        productClassifAdapter.onItemClick = { bean ->
            classifyNo = bean.ClassifyNo.orEmpty()
            pageIndex = 1
            getProductList()
        }

        //享学堂（优选堂）
        find<ImageView>(R.id.img_home_youxuetang).setOnClickListener {
            startActivityWithIntent(YouXueTangActivity::class.java)
        }
        // Search opens ProductListActivity with all four filter extras empty; the two zone images
        // below send the same four keys with property 3 and membergrade M002 or M003.
        find<TextView>(R.id.tv_home_search).setOnClickListener {
            Intent(activity, ProductListActivity::class.java).apply {
                putExtra("classifyno", "")
                putExtra("ClassifyName", "")
                putExtra("property", "")
                putExtra("membergrade", "")
                startActivity(this)
            }
        }
        //首页168专区
        find<ImageView>(R.id.img_home_168).setOnClickListener {
            Intent(activity, ProductListActivity::class.java).apply {
                putExtra("classifyno", "")
                putExtra("ClassifyName", "")
                putExtra("property", "3")
                putExtra("membergrade", "M002")
                startActivity(this)
            }
        }
        //首页1980专区
        find<ImageView>(R.id.img_home_1980).setOnClickListener {
            Intent(activity, ProductListActivity::class.java).apply {
                putExtra("classifyno", "")
                putExtra("ClassifyName", "")
                putExtra("property", "3")
                putExtra("membergrade", "M003")
                startActivity(this)
            }
        }



        //首页分类列表
        adapterClassify.onItemClick = onItemClick@{ bean ->
            when (bean.name) {
                "捣蛋" -> { }
                "农场" -> {
                    // hasMS001 is read again at tap time here, not taken from the value seen when
                    // initViews ran.
                    if (!hasMS001) {
                        AlertDialog.Builder(activity)
                            .setTitle("温馨提示")
                            .setMessage("您还未登录，请登录")
                            .setNegativeButton("去登录") { _, _ ->
                                startActivityWithIntent(LoginActivity::class.java)
                            }
                            .setNeutralButton("取消") { _, _ -> }
                            .show()
                        // Leaves the lambda without posting the RxBus event below.
                        return@onItemClick
                    }
                    val map = mapOf("type" to "Home" )
                    // Posts a map with type Home under the Main tag; this class does not subscribe
                    // to it, so the reaction lies with whatever listens on Main.
                    RxBus.getInstance().post("Main", map)
                }
                "提货点" -> { startActivityWithIntent(StoreListActivity::class.java) }
                else -> {
                    // Reached by 牧场, 鱼场, 果场, 兴农基地 and 监控溯源, which only show a toast; 捣蛋 matches
                    // its own empty branch and does nothing.
                    showShortToast("敬请期待!")
                }
            }
        }


        //点击产品item跳转至详情
        adapter.onItemClick = {
            Intent(activity,ProductDetailsActivity::class.java).apply {
                // type is the fixed string LuckyMallFragment and membergrade is empty; shopid,
                // ProductNo and ProductName come from the tapped row.
                putExtra("type","LuckyMallFragment")
                putExtra("shopid",it.shopid)
                putExtra("ProductNo",it.ProductNo)
                putExtra("ProductName",it.ProductName)
                putExtra("membergrade","")
                startActivity(this)
            }
        }

    }

    /**
     * After the base refresh only the category list is reloaded, and unlike initViews it runs
     * without checking hasMS001.
     */
    override fun refreshToken() {
        super.refreshToken()
        getCategories()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * 处理类别
     */
    private fun showCategoryList(categories: ArrayList<GoodsClassifyListBean>) {
        // A synthetic 全部 entry always comes first and starts selected; tapping it passes its
        // ClassifyNo through orEmpty, so a null becomes an empty classifyNo. Three server
        // categories give a list of four.
        val allFirst = GoodsClassifyListBean().apply {
            ClassifyName = "全部"
            isSelected = true
        }
        val list = ArrayList<GoodsClassifyListBean>()
        list.add(allFirst)
        list.addAll(categories)
        productClassifAdapter.items = list
    }

    /**
     * 处理轮播
     */
    private fun showCarousel(carousels: List<CarouselBean>) {
        // One ImageView per carousel entry in the same order as carousels; an empty list hands
        // setViews an empty list.
        val views = ArrayList<ImageView>()
        carousels.forEach {
            val view = ImageView(activity)
            // Only PicAddress1 is used as each page's image.
            ImageLoader.loadImage(view, it.PicAddress1)
            view.scaleType = ImageView.ScaleType.CENTER_CROP
            views.add(view)
        }
        slideImage.setViews(views)
        slideImage.setDotResources(R.mipmap.ic_red_bg, R.drawable.shape_dot_bg)
        // The listener gets the same list that built the views, so a page position indexes
        // straight back into carousels.
        slideImage.setItemOnClick(CarouselClickListener(carousels))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Keep
    data class GoodsListByCondition(
        /** 分类id */
        var classifyno:String="",
        /** 排序字段 */
        var orderby:String="",
        /** 排序方式    */
        var orderbyway:String="",
        /** 商品名称 */
        var productname:String="",
        /** 商品类型 */
        var producttype:String="",
        /** 商品属性，168专区传（3） */
        var property:String="",
        /** 评分范围 */
        var scorerange:String="",

        var shopid:String="",
        var stockif:String = "",
        /** 供应商编号 */
        var supplierno:String = "",
        var topclassify:String = "",

        var vscorerange:String = "",
        var membergrade:String=""
    )

    /**
     * Holds the same list given to showCarousel, so a page position maps straight to its
     * CarouselBean; a position outside the list throws IndexOutOfBoundsException at
     * list[position].
     */
    private class CarouselClickListener(private val list :List<CarouselBean>): SlideImage.OnItemClickListener{
        override fun onItemClick(position: Int) {
            val bean = list[position]
        }
    }
}
