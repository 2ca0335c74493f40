/*
 * Adds a new delivery address for a member, or edits or deletes an existing one. initView reads
 * the "type" extra. For "Edit" it fills the form from the "modal" parcelable and shows the delete
 * row. The region is picked in an AddressSelector inside a bottom dialog. The selector asks for
 * its lists through the three SelectorCallback overrides, which fetch them from the "Sys" API and
 * hand them back through addressResultListener. The chosen codes and names live in six activity
 * fields. buildOperation merges them with the form text, and save and delete send the result to
 * Member/MemberAddressOperation.
 */
package com.melroto.nongjilianmeng.home.activity

import android.app.AlertDialog
import android.os.Bundle
import android.support.annotation.Keep
import android.view.LayoutInflater
import android.view.View
import com.melroto.addressselector.AddressSelector
import com.melroto.addressselector.BottomDialog
import com.melroto.addressselector.ResultDataListener
import com.melroto.addressselector.SelectorCallback
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.getParcelableExtra
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.model.AddressBean
import com.melroto.nongjilianmeng.model.GoodsListByConditionBean
import com.melroto.nongjilianmeng.model.MemberAddressListBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_add_address.*
import java.util.ArrayList
import java.util.HashMap

class AddAddressActivity : BaseActivity(), SelectorCallback {
    /**
     * Set only in the "Edit" branch of initView; buildOperation dereferences it under the same
     * "Edit" test, so the two checks must stay in step.
     */
    private var editingAddress: MemberAddressListBean? = null
    /**
     * Holds the "type" extra and is sent unchanged as para1 by saveAddress, so the server sees the
     * same string that chose the screen mode.
     */
    private var actionType: String = ""

    @Keep
    data class MemberAddressOperation(
        var MemberNo: String = "",
        var ID: String = "",
        var Contact: String = "",
        var Mobile: String = "",
        var Area: String = "",
        var Address: String = "",
        var DefaultAddr: Boolean = false,
        var provcode: String = "",
        var provname: String = "",
        var citycode: String = "",
        var cityname: String = "",
        var borocode: String = "",
        var boroname: String = ""
    )

    /**
     * Only the layout is set here; listeners and form filling happen in initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
    }

    /**
     * Checks four fields in order and stops at the first empty one with a toast; only emptiness is
     * tested, so a value of spaces or a malformed phone number passes.
     */
    private fun validateInput(): Boolean {
        if (edt_add_address_name.text.toString().isEmpty()) {
            showShortToast("请输入收件人")
            return false
        }
        if (edt_add_address_phone.text.toString().isEmpty()) {
            showShortToast("请输入手机号码")
            return false
        }
        // This text is set only by fillForm or by the selector result, so the check amounts to "a
        // region has been chosen".
        if (tv_add_address_address.text.toString().isEmpty()) {
            showShortToast("请选择所在地区")
            return false
        }
        if (edit_add_address_address.text.toString().isEmpty()) {
            showShortToast("请输入详细地址")
            return false
        }
        return true
    }

    /**
     * Reads actionType and editingAddress, so initView must have run first; for a new address ID
     * stays "".
     */
    fun buildOperation(): MemberAddressOperation {
        val memberAddressOperation = MemberAddressOperation()
        if (actionType == "Edit") {
            memberAddressOperation.ID = editingAddress!!.ID
        }
        memberAddressOperation.MemberNo = MS001
        memberAddressOperation.Contact = edt_add_address_name.text.toString()
        memberAddressOperation.Mobile = edt_add_address_phone.text.toString()
        // Area is the displayed text, while the codes and names below come from the region fields,
        // not from this view.
        memberAddressOperation.Area = tv_add_address_address.text.toString()
        memberAddressOperation.Address = edit_add_address_address.text.toString()
        memberAddressOperation.DefaultAddr = cb_add_address.isChecked
        memberAddressOperation.provcode = provinceCode
        memberAddressOperation.provname = provinceName
        memberAddressOperation.citycode = cityCode
        memberAddressOperation.cityname = cityName
        memberAddressOperation.borocode = townCode
        memberAddressOperation.boroname = townName
        return memberAddressOperation
    }

    /**
     * Sends para1 = actionType with the full form; a result code of 0 closes the screen, and any
     * other code keeps the form open for another try.
     */
    private fun saveAddress() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<MemberAddressOperation>()
        val data = BaseData()
        data.para1 = actionType
        baseBean.basedata = data
        baseBean.dataList = buildOperation()
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        // Only code and message of the result are read, so the list type in the observer never
        // affects handling.
        ApiClient.getInstance().request("Member", "MemberAddressOperation", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<GoodsListByConditionBean>>>(
                this, dialog
            ) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(
                    bean: BaseResultBean<ArrayList<GoodsListByConditionBean>>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        this@AddAddressActivity.showShortToast("保存成功")
                        // No result is set before finishing, so the calling screen gets no data
                        // back from here.
                        finish()
                    } else {
                        this@AddAddressActivity.showShortToast(bean.message)
                    }
                }

                override fun onFailure(message: String) {
                    this@AddAddressActivity.showShortToast(message)
                }
            })
    }

    /**
     * Same request as saveAddress but with para1 "Del"; it is reached only from the confirm dialog
     * set up in fillForm, which runs only in edit mode, so buildOperation fills ID.
     */
    private fun deleteAddress() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<MemberAddressOperation>()
        val data = BaseData()
        data.para1 = "Del"
        baseBean.basedata = data
        baseBean.dataList = buildOperation()
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Member", "MemberAddressOperation", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<GoodsListByConditionBean>>>(
                this, dialog
            ) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(
                    bean: BaseResultBean<ArrayList<GoodsListByConditionBean>>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        this@AddAddressActivity.showShortToast("删除成功")
                        finish()
                    } else {
                        this@AddAddressActivity.showShortToast(bean.message)
                    }
                }

                override fun onFailure(message: String) {
                    this@AddAddressActivity.showShortToast(message)
                }
            })
    }

    /**
     * Region state shared by fillForm, the selector result lambda, the preset in
     * showAddressSelector and buildOperation; all start as "" until an address is loaded or
     * picked.
     */
    var provinceCode = ""
    var provinceName = ""
    var cityCode = ""
    var cityName = ""
    /**
     * The town pair holds the county level that the selector reports as countyCode and countyName.
     */
    var townCode = ""
    var townName = ""

    override fun initView() {
        // Any value other than "Edit" is treated as adding a new address.
        actionType = intent.getStringExtra("type")

        img_head_left.setOnClickListener { finish() }

        if (actionType == "Edit") {
            editingAddress = getParcelableExtra<MemberAddressListBean>("modal")
            // Filling the form also loads the region fields, so saving without reopening the
            // selector keeps the original codes.
            fillForm(editingAddress!!)
            tv_head_title.text = "编辑地址"
        } else {
            tv_head_title.text = "新增地址"
        }

        cb_add_address.setOnClickListener {
            if (cb_add_address.isChecked) {
                cb_add_address.isChecked
            } else {
                cb_add_address.isChecked
            }
        }

        // Each tap builds a fresh selector dialog.
        tv_add_address_address.setOnClickListener {
            showAddressSelector()
        }

        btn_add_address.setOnClickListener {
            if (validateInput()) {
                saveAddress()
            }
        }
    }

    /**
     * Copies the stored address into the form and the region fields, then reveals and wires the
     * delete row; because only initView's edit branch calls this, deletion is never offered for a
     * new address.
     */
    private fun fillForm(address: MemberAddressListBean) {
        lin_add_address_del.visibility = View.VISIBLE
        edt_add_address_name.setText(address.Contact)
        edt_add_address_phone.setText(address.Mobile)
        tv_add_address_address.text = address.Area
        edit_add_address_address.setText(address.Address)
        cb_add_address.isChecked = address.DefaultAddr
        provinceCode = address.provcode
        provinceName = address.provname
        cityCode = address.citycode
        cityName = address.cityname
        townCode = address.borocode
        townName = address.boroname
        lin_add_address_del.setOnClickListener {
            // The negative button runs deleteAddress; the neutral button uses NoOpClickListener,
            // so it only closes the dialog.
            AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("")
                .setNegativeButton("确定") { _, _ ->
                    deleteAddress()
                }
                .setNeutralButton("取消", NoOpClickListener)
                .show()
        }
    }

    /**
     * Builds a new bottom dialog, presets the selector when a region is known, passes it this
     * activity as callback and the shared listener, and stores the picked region on return.
     */
    private fun showAddressSelector() {
        val dialog = BottomDialog(this)
        val contentView =
            LayoutInflater.from(this).inflate(R.layout.select_address_layout_comceshi, null, false)
        dialog.setContentView(contentView)

        // Preset only when both the city and town codes are non-empty; the province code is not
        // tested.
        if(cityCode != "" && townCode != ""){
            contentView.findViewById<AddressSelector>(R.id.addSel_dialog_bottom)
                .setAddress(provinceCode, provinceName, cityCode, cityName, townCode, townName)
        }
        // The selector's requests arrive at the three overrides below, and their answers go back
        // through addressResultListener.
        contentView.findViewById<AddressSelector>(R.id.addSel_dialog_bottom)
            .initData(this@AddAddressActivity, addressResultListener)

        // The lambda parameters shadow the region fields, so the this@ qualifiers are needed to
        // write the fields.
        contentView.findViewById<AddressSelector>(R.id.addSel_dialog_bottom)
            .resultAddressData = { provinceCode, provinceName, cityCode, cityName, countyCode, countyName ->
                this@AddAddressActivity.provinceCode = provinceCode
                this@AddAddressActivity.provinceName = provinceName
                this@AddAddressActivity.cityCode = cityCode
                this@AddAddressActivity.cityName = cityName
                this@AddAddressActivity.townCode = countyCode
                this@AddAddressActivity.townName = countyName
                tv_add_address_address.text = "${provinceName}${cityName}${countyName}"
                dialog.dismiss()
            }
        dialog.show()
    }

    /**
     * It must be one instance, shared by initData and the fetch callbacks, or the lists never reach
     * the picker.
     */
    private val addressResultListener = ResultDataListener()
    //省份集合打包完成进行回调
    override fun onProvinceListRequested() {
        // Takes no parameters and passes the list on through resultProvinceData; on a non-zero
        // code only a toast appears and the picker receives no list.
        val dialog = showLoadingDialog()

        val params = HashMap<String,String>()
        ApiClient.getInstance().get("Sys", "GetProviceInfo", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<List<AddressBean>>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(
                    bean: BaseResultBean<List<AddressBean>>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        addressResultListener.resultProvinceData(bean.data)
                    } else {
                        this@AddAddressActivity.showShortToast(bean.message)
                    }
                }

                override fun onFailure(message: String) {
                    this@AddAddressActivity.showShortToast(message)
                }
            })
    }
    //区县集合打包完成进行回调
    override fun onCitySelected(cityCode: String) {
        val dialog = showLoadingDialog()

        val params = HashMap<String,String>()
        params["cityCode"] = cityCode
        ApiClient.getInstance().get("Sys", "GetTownInfo", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<List<AddressBean>>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(
                    bean: BaseResultBean<List<AddressBean>>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        addressResultListener.resultAreaData(bean.data)
                    } else {
                        this@AddAddressActivity.showShortToast(bean.message)
                    }
                }

                override fun onFailure(message: String) {
                    this@AddAddressActivity.showShortToast(message)
                }
            })
    }
    //城市集合打包完成进行回调
    override fun onProvinceSelected(provinceCode: String) {
        val dialog = showLoadingDialog()

        val params = HashMap<String,String>()
        params["provCode"] = provinceCode
        ApiClient.getInstance().get("Sys", "GetCityInfo", params)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<List<AddressBean>>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onSuccess(
                    bean: BaseResultBean<List<AddressBean>>) {
                    LogUtil.log(bean.toString())
                    if (bean.code == 0) {
                        addressResultListener.resultCityData(bean.data)
                    } else {
                        this@AddAddressActivity.showShortToast(bean.message)
                    }
                }

                override fun onFailure(message: String) {
                    this@AddAddressActivity.showShortToast(message)
                }
            })
    }
}
