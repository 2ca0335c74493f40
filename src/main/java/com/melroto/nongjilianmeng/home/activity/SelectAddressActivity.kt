/*
 * Shows the member's saved addresses as a paged, checkbox-selectable list loaded from the
 * Member/MemberAddressList endpoint. From that list the user can return one address to the caller,
 * make one the default, or open AddAddressActivity to add or edit an address. The "type" extra
 * read in initData controls several things in initView and loadAddressPage: whether the header
 * button shows, which request filter is sent, and the tag forwarded to AddAddressActivity. Every
 * list load goes through loadAddressPage, whose results are merged into addresses through
 * refreshList. The first load, the RefreshLoadListener's paging, onRestart and a successful
 * default update all call it.
 */
package com.melroto.nongjilianmeng.home.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.buildIntent
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.refreshList
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.home.adapter.SelectAddressAdapter
import com.melroto.nongjilianmeng.model.MemberAddressListBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_select_address.*

class SelectAddressActivity : BaseActivity() {
    // Backing list filled by refreshList. Both the header button and the default button check the
    // isSelected flags of its beans to decide whether anything is chosen.
    private val addresses = ArrayList<MemberAddressListBean>()
    // Built lazily, so the adapter first exists when initView touches it.
    private val adapter: SelectAddressAdapter by lazy { SelectAddressAdapter(R.layout.rv_address_item) }
    // Assigned in initView. onRestart and updateAddress write its currentPage, so they depend on
    // initView having run.
    private lateinit var listener: RefreshLoadListener
    // Caller tag: readable from outside, writable only here. It is compared with
    // "SubmitOrdersActivity" and "InitiateCommunityGroupActivity" and forwarded to
    // AddAddressActivity as "typeHead".
    var type: String = ""
        private set

    override fun initData() {
        super.initData()
        type = intent.getStringExtra("type")
    }


    override fun initView() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "地址管理"
        tv_head_right.text = "完成"

        // The header button is shown only for the "SubmitOrdersActivity" caller and stays hidden
        // for any other tag.
        when (type) {
            "SubmitOrdersActivity" -> tv_head_right.visibility = View.VISIBLE
            else -> tv_head_right.visibility = View.GONE
        }
        tv_head_right.setOnClickListener {
            // Whether something is selected is judged from the beans' flags, but the address
            // returned comes from the adapter's own selectedItems, of which only the first is
            // used.
            val isSelect: Boolean = addresses.count { it.isSelected } > 0
            if (isSelect) {
                val selectedItems = adapter.selectedItems as List<MemberAddressListBean>
                when (type) {
                    "SubmitOrdersActivity" -> {
                        val bundle = Bundle()
                        bundle.putParcelable("key", selectedItems.first())
                        val intent = Intent()
                        intent.putExtras(bundle)
                        // The chosen address goes back under "key" as a Parcelable with result
                        // code 2, and the activity closes.
                        setResult(2, intent)
                        finish()
                    }
                    else -> {
                        val bundle = Bundle()
                        bundle.putParcelable("key", selectedItems.first())
                        val intent = Intent()
                        intent.putExtras(bundle)
                        setResult(2, intent)
                        finish()
                    }
                }
            } else {
                showShortToast("还未选择地址")
            }

        }

        // Selection is toggled through the R.id.checkbox view inside each row of
        // rv_select_address.
        adapter.enableRecyclerSelection(rv_select_address, R.id.checkbox, true)
        rv_select_address.layoutManager = LinearLayoutManager(this)
        rv_select_address.adapter = adapter
        loadAddressPage(1)
        // The listener forwards each requested pageIndex from refresh_select_address and
        // rv_select_address to loadAddressPage.
        listener = object : RefreshLoadListener(refresh_select_address, rv_select_address) {
            override fun loadPage(pageIndex: Int) {
                loadAddressPage(pageIndex)
            }
        }
        // Edit passes the clicked bean under "modal" via buildIntent, together with mode "Edit"
        // and the caller tag.
        adapter.setOnEditClick {
            val intent = buildIntent("modal", it, AddAddressActivity::class.java)
            intent.putExtra("type", "Edit")
            intent.putExtra("typeHead", type)
            startActivity(intent)
        }
        btn_select_address_add.setOnClickListener {
            val intent = Intent(this, AddAddressActivity::class.java)
            intent.putExtra("type", "Add")
            intent.putExtra("typeHead", type)
            startActivity(intent)
        }
        // A confirmation dialog appears only when something is selected and the first selected
        // address is not already the default. Otherwise the click does nothing.
        btn_select_address_default.setOnClickListener {
            val isSelect: Boolean = addresses.count { it.isSelected } > 0
            if (isSelect) {
                val selectedItems = adapter.selectedItems as List<MemberAddressListBean>
                if (!selectedItems.first().DefaultAddr) {
                    AlertDialog.Builder(this).setTitle("设为默认")
                        .setMessage("")
                        .setNegativeButton("确定") { _, _ ->
                            updateAddress(selectedItems.first())
                        }.setNeutralButton("取消", NoOpClickListener)
                        .show()
                }
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_address)
    }

    // Coming back to this screen, for example from AddAddressActivity, reloads page 1 and resets
    // the listener's page counter to match.
    override fun onRestart() {
        super.onRestart()
        loadAddressPage(1)
        listener.currentPage = 1
    }

    /**
     * 地址列表
     */
    private fun loadAddressPage(pageIndex: Int) {
        // The same dialog is handed to LoadingTransformer and ResultObserver.
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        baseData.para1 = MS001
        // para2 is set to "Y" only for the community-group caller. For any other caller it keeps
        // BaseData's default.
        if (type == "InitiateCommunityGroupActivity") {
            baseData.para2 = "Y"
        }
        baseData.pageindex = pageIndex
        // Fixed page size of 10 for every request.
        baseData.pagesize = 10
        baseBean.basedata = baseData
        baseBean.signRequest()
        LogUtil.log("==" + "baseBean$baseBean")
        ApiClient.getInstance().request("Member", "MemberAddressList", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<MemberAddressListBean>>>(
                this,
                dialog
            ) {
                override fun onSubscribed(d: Disposable) {
                    // Adds the subscription to the activity's disposables collection.
                    disposables.add(d)
                }

                override fun onFailure(message: String) {
                    this@SelectAddressActivity.showShortToast(message)

                }

                override fun onSuccess(result: BaseResultBean<ArrayList<MemberAddressListBean>>) {
                    LogUtil.log(result.toString())
                    // Code 0 counts as success. pageIndex, the data, the backing list, the adapter
                    // and the listener are passed to refreshList, and any other code shows the
                    // server message.
                    if (result.code == 0) {
                        this@SelectAddressActivity.refreshList(
                            pageIndex,
                            refresh_select_address,
                            img_select_address,
                            result.data, addresses, adapter, refreshLoadListener = listener
                        )
                    } else {
                        this@SelectAddressActivity.showShortToast(result.message)
                    }

                }

            })
    }

    // @Keep stops code shrinking from renaming or removing this class.
    @Keep
    data class MemberAddressOperation(
        var MemberNo: String? = "",
        var ID: String? = "",
        var Contact: String? = "",
        var Mobile: String? = "",
        var Area: String? = "",
        var Address: String? = "",
        var DefaultAddr: Boolean = false,
        var provcode: String? = "",
        var provname: String? = "",
        var citycode: String? = "",
        var cityname: String? = "",
        var borocode: String? = "",
        var boroname: String? = ""
    )

    // Copies the address fields from the bean but sets MemberNo to MS001 and DefaultAddr to true
    // whatever the bean holds. The result therefore always describes this address as the default.
    fun toOperation(bean: MemberAddressListBean): MemberAddressOperation {
        val operation = MemberAddressOperation()
        operation.ID = bean.ID
        operation.MemberNo = MS001
        operation.Contact = bean.Contact
        operation.Mobile = bean.Mobile
        operation.Area = bean.Area
        operation.Address = bean.Address
        operation.DefaultAddr = true
        operation.provcode = bean.provcode
        operation.provname = bean.provname
        operation.citycode = bean.citycode
        operation.cityname = bean.cityname
        operation.borocode = bean.borocode
        operation.boroname = bean.boroname
        return operation
    }

    /**
     * 设为默认地址
     */
    private fun updateAddress(bean: MemberAddressListBean) {
        // The request carries para1 "Edit" in basedata and the operation built by toOperation in
        // dataList.
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<MemberAddressOperation>()
        val baseData = BaseData()
        baseData.para1 = "Edit"
        baseBean.basedata = baseData
        baseBean.dataList = toOperation(bean)
        baseBean.signRequest()
        LogUtil.log("==" + "baseBean$baseBean")
        ApiClient.getInstance().request("Member", "MemberAddressOperation", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<MemberAddressListBean>>>(
                this,
                dialog
            ) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(message: String) {
                    this@SelectAddressActivity.showShortToast(message)

                }

                override fun onSuccess(result: BaseResultBean<ArrayList<MemberAddressListBean>>) {
                    LogUtil.log(result.toString())
                    if (result.code == 0) {
                        // Reloads from page 1 so the list shows the new default flag, then resets
                        // the listener's page counter.
                        loadAddressPage(1)
                        listener.currentPage = 1
                    } else {
                        this@SelectAddressActivity.showShortToast(result.message)
                    }

                }

            })
    }

    // Stateless handler for the cancel button, so the dialog just closes without any action.
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }


}
