/*
 * Shows the member's shopping cart as shop groups, each holding products, and lets the user select
 * products, change quantities, delete a product and go on to order submission. loadCart fetches
 * the groups from the server, stamps each product with its shop id and stores them in cartItems.
 * The adapter callbacks change those same product objects in place, hand cartItems back to the
 * adapter and recompute the total of the selected products. A delete first asks for confirmation,
 * then calls the server and reloads the cart on success. Every request is signed before it is
 * sent, and each subscription is kept in disposables.
 */
package com.melroto.nongjilianmeng.cart

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.cart.adapter.ShoppingCartAdapter
import com.melroto.nongjilianmeng.common.BaseFragment
import com.melroto.nongjilianmeng.common.formatDecimal
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.home.activity.SubmitOrdersActivity
import com.melroto.nongjilianmeng.model.GoodsServerCartBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver

import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_cart.*

class CartFragment : BaseFragment() {
    // Built lazily on first use, with item_cart as the row layout.
    private val adapter: ShoppingCartAdapter by lazy { ShoppingCartAdapter(R.layout.item_cart) }
    // The shop groups from the last successful load. loadCart replaces the list as a whole, and
    // the handlers change its products in place. It stays empty until the first load succeeds.
    private var cartItems = ArrayList<GoodsServerCartBean>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_cart, container, false)

    // Wires the list and every cart handler. Each handler takes its total from cartItems rather
    // than from the adapter.
    override fun initViews() {
        rv_shopping_cart.layoutManager = LinearLayoutManager(activity)
        rv_shopping_cart.adapter = adapter
        // Flattens the products of all shops, then sums price times quantity over the selected
        // ones. For example, three products with two selected, at 5.0 x 2 and 3.0 x 1, give money
        // 13.0 and number 2. Since 2 is not 3, the all box is unchecked. With an empty cart,
        // number 0 equals size 0, so the all box is checked.
        adapter.setOnCbClick {
            var money: Double = 0.0
            var number: Int = 0
            var products = ArrayList<GoodsServerCartBean.LstProduct>()
            for (data in cartItems) {
                products.addAll(data.lstProduct)
            }
            for (info in products) {
                if (info.isSelected) {
                    money += info.retailprice * info.quantity
                    number++
                }
            }
            adapter.items = cartItems
            if (number == products.size) {
                cb_shopping_cart_all.isChecked = true
            } else {
                cb_shopping_cart_all.isChecked = false
            }
            tv_shopping_cart_RetailPrice.text = money.toString().formatDecimal()
        }
        adapter.setOnJianClick {
            // Quantity never drops below 1, so pressing minus at 1 keeps it at 1.
            if (it.quantity == 1) {
                it.quantity = 1
            } else {
                it.quantity = it.quantity.minus(1)
            }
            adapter.items = cartItems
            // Only selected products count, so changing an unselected product's quantity leaves
            // the total unchanged.
            var money: Double = 0.0
            for (data in cartItems) {
                for (info in data.lstProduct) {
                    if (info.isSelected) {
                        money += info.retailprice * info.quantity
                    }
                }
            }
            tv_shopping_cart_RetailPrice.text = money.toString().formatDecimal()
        }
        adapter.setOnJiaClick {
            // There is no upper bound on quantity here.
            it.quantity = it.quantity.plus(1)
            adapter.items = cartItems
            var money: Double = 0.0
            for (data in cartItems) {
                for (info in data.lstProduct) {
                    if (info.isSelected) {
                        money += info.retailprice * info.quantity
                    }
                }
            }
            tv_shopping_cart_RetailPrice.text = money.toString().formatDecimal()
        }
        // Only the button wired to deleteProduct reaches the server. The other button uses the
        // no-op listener.
        adapter.setOnDelClick {
            AlertDialog.Builder(activity)
                    .setTitle("确认删除")
                    .setMessage("")
                    .setNegativeButton("确定", { _, _ ->
                        deleteProduct(it)
                    })
                    .setNeutralButton("取消", CancelClickListener)
                    .show()
        }
        // The toggle follows the all checkbox's current state, not the products' own flags.
        // Unchecking clears every selection and leaves money at 0. Checking selects every product
        // and sums all of them.
        lin_shopping_cart_all.setOnClickListener {
            var money: Double = 0.0
            if (cb_shopping_cart_all.isChecked) {
                cb_shopping_cart_all.isChecked = false
                for (data in cartItems) {
                    for (info in data.lstProduct) {
                        info.isSelected = false
                    }
                }
            } else {
                for (data in cartItems) {
                    for (info in data.lstProduct) {
                        info.isSelected = true
                        money += info.retailprice * info.quantity
                    }
                }
                cb_shopping_cart_all.isChecked = true
            }
            adapter.items = cartItems
            tv_shopping_cart_RetailPrice.text = money.toString().formatDecimal()
        }
        // Gathers the selected products from all shops into one list for the order screen. When
        // nothing is selected, the click does nothing.
        btn_shopping_cart_buy.setOnClickListener {
            var selectInfo = ArrayList<GoodsServerCartBean.LstProduct>()
            for (data in cartItems) {
                for (info in data.lstProduct) {
                    if (info.isSelected) {
                        selectInfo.add(info)
                    }
                }
            }
            if (selectInfo.size > 0) {
                val intent = Intent(activity, SubmitOrdersActivity::class.java)
                intent.putParcelableArrayListExtra("list", selectInfo)
                intent.putExtra("type", "ShoppingCartActivity")
                intent.putExtra("membergrade", "")
                startActivity(intent)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Asks the server to delete one product by its sysid. On success the select-all box and the
    // total are reset, and the cart is reloaded from the server rather than edited locally.
    private fun deleteProduct(lstProduct: GoodsServerCartBean.LstProduct){
        val loadingDialog = showLoadingDialog()
        val baseRequestBean = BaseRequestBean<GoodsServerCartDel>()
        baseRequestBean.dataList = GoodsServerCartDel()
        // Replaces the empty payload set on the line before with a one-entry delete list that
        // carries only this product's sysid.
        baseRequestBean.dataList =lstProduct.sysid.let { GoodsServerCartDel(listOf(GoodsServerCartDel.LstDelcart(it))) }
        // Signed only after the payload is final.
        baseRequestBean.signRequest()
        LogUtil.log("==baseBean$baseRequestBean")
        ApiClient.getInstance().request("Product", "GoodsServerCartDel", baseRequestBean)
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(object : ResultObserver<BaseResultBean<ArrayList<GoodsServerCartBean>>>(activity!!, loadingDialog) {
                    override fun onSubscribed(d: Disposable) {
                        // Kept in disposables, which the base fragment holds.
                        disposables.add(d)
                    }
                    override fun onFailure(errorMsg: String) {
                        this@CartFragment.showShortToast(errorMsg)
                    }

                    override fun onSuccess(baseResultBean: BaseResultBean<ArrayList<GoodsServerCartBean>>) {
                        LogUtil.log("$baseResultBean")
                        // Code 0 means success. Any other code shows the server's message instead.
                        if (baseResultBean.code == 0) {
                            this@CartFragment.showShortToast("删除成功")
                            cb_shopping_cart_all.isChecked = false
                            tv_shopping_cart_RetailPrice.text = "￥0.00"
                            loadCart()
                        } else {
                            this@CartFragment.showShortToast(baseResultBean.message)
                        }
                    }
                })
    }
    // Fetches the cart for the member given by MS001, with a fixed source tag and an empty shopid.
    private fun loadCart() {
        val loadingDialog = showLoadingDialog()
        val baseRequestBean = BaseRequestBean<GoodsServerCart>()
        baseRequestBean.basedata = BaseData()
        baseRequestBean.dataList = GoodsServerCart().apply {
            sourcefrom = "商城订单"
            memberno = this@CartFragment.MS001
        }
        baseRequestBean.signRequest()
        LogUtil.log("==baseBean$baseRequestBean")
        ApiClient.getInstance().request("Product", "GoodsServerCart", baseRequestBean)
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(object : ResultObserver<BaseResultBean<ArrayList<GoodsServerCartBean>>>(activity!!, loadingDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(errorMsg: String) {
                        this@CartFragment.showShortToast(errorMsg)
                    }

                    override fun onSuccess(baseResultBean: BaseResultBean<ArrayList<GoodsServerCartBean>>) {
                        LogUtil.log("$baseResultBean")
                        if (baseResultBean.code == 0) {
                            // The whole reference is replaced, so selections made on the old
                            // product objects do not carry over.
                            cartItems = baseResultBean.data
                            // An empty cart shows the placeholder image and hides the cart
                            // content.
                            if (cartItems.size > 0) {
                                img_shopping_cart.visibility = View.GONE
                                // Each product takes the id of the shop it belongs to
                                for (lstData in baseResultBean.data) {
                                    for (info in lstData.lstProduct) {
                                        // Copying shopid down lets a product still carry its shop
                                        // once the selected products leave their group for the
                                        // order screen.
                                        info.shopid = lstData.shopid
                                    }
                                }
                                lin_cart_gone.visibility = View.VISIBLE
                            } else {
                                img_shopping_cart.visibility = View.VISIBLE
                                lin_cart_gone.visibility = View.GONE
                            }
                            adapter.items = cartItems
                            // The total text is reset after every load, but the select-all box is
                            // not changed here.
                            tv_shopping_cart_RetailPrice.text = "0.0"
                        } else {
                            this@CartFragment.showShortToast(baseResultBean.message)
                        }
                    }
                })
    }

    // @Keep holds the class and its field names through code shrinking, so the serialized field
    // names stay as written.
    @Keep
    data class GoodsServerCart(var sourcefrom: String = "",
                               var shopid: String = "",
                               var memberno: String = "")
    // Delete payload: a list of product sysids. deleteProduct always sends exactly one.
    @Keep
    data class GoodsServerCartDel(val lstDelcart: List<LstDelcart>? = null){
        @Keep
        data class LstDelcart(val sysid:Int)
    }


    // Besides a successful delete, this is the only place that triggers loadCart.
    override fun refreshToken() {
        super.refreshToken()
        loadCart()
    }


}
