/*
 * Shows a paged list of pickup points that can be searched by name and, when started with type
 * "select", returns the tapped point to the caller. initView restores saved coordinates, starts a
 * location request whose fix updates and saves them and loads page 1, and wires up the list, the
 * search box and the search button. Every load goes through requestShopList, which builds a signed
 * BaseRequestBean from paging data and buildShopListQuery and sends it to Shop/ShopList. Results
 * with code 0 go to refreshList along with the accumulated shopList, the adapter and the
 * RefreshLoadListener, whose loadPage requests the later pages. onStop stops the location request.
 */
package com.melroto.nongjilianmeng.home.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import com.amap.api.location.AMapLocationClient
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.refreshList
import com.melroto.nongjilianmeng.common.requestLocation
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.home.adapter.StoreAdapter
import com.melroto.nongjilianmeng.model.ShopListBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_shop_list.*

class StoreListActivity : BaseActivity() {
    // Set from the "type" extra. Only the value "select" turns item taps into a pick that returns
    // to the caller; the default empty string leaves taps doing nothing.
    var type: String = ""
    var city: String = ""
    var provinceNo: String = ""
    // Sent as classifyno and stays empty, since nothing here assigns it.
    private var classifyNo: String = ""
    var latitude: String = ""
    var longitude: String = ""
    // Fixed sort code sent as orderby; nothing here reassigns it.
    private var orderBy: String = "01"
    private val accountPrefer: SharedPreferences by lazy {
        getSharedPreferences("Account", Context.MODE_PRIVATE)
    }
    private val adapter: StoreAdapter by lazy {
        StoreAdapter(R.layout.item_store)
    }
    // Accumulated stores handed to refreshList with each response. It is not the same as the local
    // ShopList query object of the same name in buildShopListQuery.
    private val shopList = ArrayList<ShopListBean>()
    private lateinit var locationClient: AMapLocationClient
    override fun initData() {
        super.initData()
        // Leaves type empty when the extra is missing, so the screen acts as a plain list.
        if (intent.getStringExtra("type") != null) {
            type = intent.getStringExtra("type")
        }

    }

    override fun initView() {

        img_head_left.setOnClickListener {
            finish();
        };
        tv_head_title.text = "提货点"
        // Restore the last saved coordinates so a search before the first fix still has numbers to
        // send; with none saved yet it sends 0.0.
        if (accountPrefer.getString("longitude","")!=""){
            longitude = accountPrefer.getString("longitude","")
            latitude = accountPrefer.getString("latitude","")
        }
        // The callback runs on a location fix. It replaces the restored coordinates, saves them
        // for the next launch and reloads page 1.
        locationClient = requestLocation {
            // Keeps the first four characters of the adCode and appends "00", e.g. 330106 becomes
            // 330100.
            provinceNo = it.adCode.toString().substring(0, 4) + "00"
            city = it.city.toString()
            longitude = it.longitude.toString()
            latitude = it.latitude.toString()
            accountPrefer
                    .edit()
                    .putString("longitude",longitude)
                    .putString("latitude",latitude)
                    .apply()
            requestShopList(1)
        }
        rv_shop_list.layoutManager =
                LinearLayoutManager(this)
        rv_shop_list.adapter = adapter
        // Must be assigned before any request completes, because onSuccess passes it to
        // refreshList and the search handlers reset its currentPage. loadPage routes each paging
        // request back to requestShopList.
        listener =
                object :
                        RefreshLoadListener(refresh_shop_list, rv_shop_list) {
                    override fun loadPage(page: Int) {
                        requestShopList(page)
                    }
                }
        adapter.onItemClick = {
            if (type == "select") {

                val intent = Intent()
                intent.putExtra("shopid", it.shopid)
                intent.putExtra("shopname", it.shopname)
                intent.putExtra("address", it.address)
                // The caller receives result code 8 with shopid, shopname and address extras for
                // the picked store.
                setResult(8, intent)
                finish()
            }
        }

        // Treats Send, Done or an Enter key-down as a search. Returning true consumes the action,
        // while an Enter key-up falls through with false.
        edt_shop_list_search.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    ((event != null) &&
                            (KeyEvent.KEYCODE_ENTER == event.keyCode) &&
                            (KeyEvent.ACTION_DOWN == event.action))
            ) {
                // Reset to 1 so the listener's page count restarts along with the new page-1
                // request.
                listener.currentPage = 1
                requestShopList(1)
                val inputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (inputMethodManager.isActive) {
                    inputMethodManager.hideSoftInputFromWindow(
                            this@StoreListActivity.currentFocus.windowToken,
                            0
                    )
                }
                true
            } else {
                false
            }
        }
        // Runs the same search as the keyboard action, but leaves the soft keyboard open.
        tv_shop_list_search.setOnClickListener {
            listener.currentPage = 1
            requestShopList(1)
        }
    }

    // Query body sent as dataList; @Keep stops code shrinking from removing or renaming its
    // properties.
    @Keep
    data class ShopList(
            var cityno: String = "",
            var classifyno: String = "",
            var lat: Double = 0.0,
            var lng: Double = 0.0,
            var orderby: String = "",
            var shopname: String = "",
            var property: String = "",
            var townno: String = ""

    )

    // Builds the query from the current fields. Empty or unparsable coordinates fall back to 0.0
    // (e.g. "" gives 0.0, "30.25" gives 30.25), the search box text becomes shopname, property is
    // fixed at "02", and cityno and townno are sent empty.
    fun buildShopListQuery(): ShopList {
        val shopList = ShopList()
        shopList.classifyno = classifyNo
        shopList.lat = latitude.toDoubleOrNull() ?: 0.0
        shopList.lng = longitude.toDoubleOrNull() ?: 0.0
        shopList.orderby = orderBy
        shopList.shopname = edt_shop_list_search.text.toString()
        shopList.property = "02"

        shopList.townno = ""
        return shopList
    }

    private lateinit var listener: RefreshLoadListener
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_list)
    } // end onCreate

    // locationClient is lateinit, so initView must have run before the activity stops.
    override fun onStop() {
        super.onStop()
        locationClient.stopLocation()
    }

    // Shows a loading dialog, requests one page of ten stores, and hands the dialog to both
    // LoadingTransformer and ResultObserver.
    private fun requestShopList(page: Int) {
        val loadingDialog = showLoadingDialog()
        var baseBean = BaseRequestBean<ShopList>()
        var baseData = BaseData()
        baseData.pageindex = page
        baseData.pagesize = 10
        baseBean.basedata = baseData
        baseBean.dataList = buildShopListQuery()
        // Signing runs after basedata and dataList are both filled in.
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance()
                .request(
                        "Shop",
                        "ShopList",
                        baseBean
                )
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(object :
                        ResultObserver<BaseResultBean<ArrayList<ShopListBean>>>(
                                this,
                                loadingDialog
                        ) {
                    override fun onSubscribed(d: Disposable) {
                        // Added to the activity's disposables so the activity keeps hold of this
                        // subscription.
                        disposables.add(d)
                    }

                    override fun onFailure(errorMsg: String) {


                        this@StoreListActivity.showShortToast(errorMsg)
                    }

                    override fun onSuccess(bean: BaseResultBean<ArrayList<ShopListBean>>) {
                        LogUtil.log(bean.toString())
                        // Only code 0 updates the list; any other code shows the server message as
                        // a toast.
                        if (bean.code == 0) {
                            // A null data field becomes an empty list, so refreshList always
                            // receives a list.
                            val stores = bean.data ?: arrayListOf()
                            this@StoreListActivity.refreshList(
                                    page,
                                    refresh_shop_list,
                                    img_shop_list,
                                    stores,
                                    shopList,
                                    adapter,
                                    refreshLoadListener = listener
                            )
                        } else {
                            this@StoreListActivity.showShortToast(bean.message)
                        }
                    }
                })
    }
}
