/*
 * Runs the form for a new shop application or for editing an existing one, chosen by the "type"
 * intent extra that initData stores in shopType. In edit mode loadShopJudge fetches the stored
 * record into shopJudgeBean before bindShopInfo fills the form. In add mode bindShopInfo runs at
 * once. Each picked image is compressed by Luban in onActivityResult and then uploaded by
 * uploadPhoto, and the server filename it returns lands in logoUrl or licensePhoto, which
 * validateForm requires. The address dialog's selector calls back into the SelectorCallback
 * methods, which fetch region lists and pass them through addressListener. Submitting validates
 * the form and then posts the ShopApplyNew record built from the fields and the address codes.
 */
package com.melroto.nongjilianmeng.shop

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import com.melroto.addressselector.AddressSelector
import com.melroto.addressselector.BottomDialog
import com.melroto.addressselector.ResultDataListener
import com.melroto.addressselector.SelectorCallback
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.MS002
import com.melroto.nongjilianmeng.common.MS008
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.model.AddressBean
import com.melroto.nongjilianmeng.model.AppUserLoginBean
import com.melroto.nongjilianmeng.model.ShopJudgeBean
import com.melroto.nongjilianmeng.model.UploadBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.GlideImageEngine
import com.melroto.nongjilianmeng.util.ui.ImageLoader
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.UUID
import kotlinx.android.synthetic.main.activity_shop_apply.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class ShopApplyActivity : BaseActivity(), SelectorCallback {
    /**
     * Assigned only in loadShopJudge's success path; bindShopInfo's edit branch and
     * buildApplyRequest read it whenever shopType is not "Add", so it must be assigned before
     * either of those runs.
     */
    private lateinit var shopJudgeBean: ShopJudgeBean

    /**
     * Holds the intent's "type" value; "Add" and "Edit" choose the branches below, and the value
     * is also sent as para1 on submit.
     */
    private var shopType: String = ""
    /**
     * Server filename of the uploaded logo, not a local path; it stays empty until an upload
     * succeeds or an edit record is bound.
     */
    var logoUrl: String = ""
    /**
     * These two codes tell the two Matisse picker results apart in onActivityResult.
     */
    private val logoRequestCode = 110
    private val licenseRequestCode = 111
    /**
     * Local path of the compressed logo file; buildPhotoParts reads it for the upload and
     * uploadPhoto reads it for the preview.
     */
    var logoPath: String = ""
    var licensePhoto: String = ""
    var licensePath: String = ""

    /**
     * Region codes and names are written together, either by the selector's result lambda or from
     * the edit record, and are copied as-is into the submit request.
     */
    var provCode: String = ""
    var provName: String = ""
    var cityCode: String = ""
    var cityName: String = ""
    var townCode: String = ""
    var townName: String = ""
    /**
     * This one instance goes to selector.initData and also receives every lookup result, which is
     * how fetched lists reach the open selector.
     */
    private val addressListener: ResultDataListener = ResultDataListener()

    @Keep
    data class ShopApplyNew(
        var Address: String = "",
        var CityCode: String = "",
        var CityName: String = "",
        var Contact: String = "",
        var LicensePhoto: String = "",
        var LogoUrl: String = "",
        var MemberNo: String = "",
        var Mobile: String = "",
        var ProvCode: String = "",
        var ProvName: String = "",
        var SaleNo: String = "",
        var ShopName: String = "",
        var TownCode: String = "",
        var TownName: String = "",
        var SysID: Int? = null
    )

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false, so
     * only one message shows at a time; ID and contact are trimmed, so whitespace-only input
     * fails, while mobile, shop name and address are only checked for emptiness, so a single space
     * passes.
     */
    private fun validateForm(): Boolean {
        if (logoUrl == "") {
            showShortToast("请上传店铺图标")
            return false
        }

        val shopId: String = tv_shop_apply_ms001.text.toString()
        if (shopId.trim().isEmpty()) {
            showShortToast("ID不能为空")
            return false
        }
        val contact = tv_shop_apply_Contact.text.toString()
        if (contact.trim().isEmpty()) {
            showShortToast("请输入联系人")
            return false
        }
        val mobile = tv_shop_apply_Mobile.text.toString()
        if (mobile.isEmpty()) {
            showShortToast("请输入联系电话")
            return false
        }
        val shopName = tv_shop_apply_ShopName.text.toString()
        if (shopName.isEmpty()) {
            showShortToast("请输入店铺名称")
            return false
        }

        // Only the selector callback or bindShopInfo writes this label, so an empty label means no
        // region has been chosen yet.
        val addressText = tv_shop_apply_ProvName.text.toString()
        if (addressText.isEmpty()) {
            showShortToast("选择门店所在地址")
            return false
        }

        val address = tv_shop_apply_Address.text.toString()
        if (address.isEmpty()) {
            showShortToast("请输入详细地址")
            return false
        }

        // licensePhoto is filled only by a successful upload or the edit record, so a picked but
        // failed upload still blocks submission here.
        if (licensePhoto == "") {
            showShortToast("请上传营业执照")
            return false
        }
        return true
    }

    /**
     * Form fields are read fresh from the views, while region codes and image filenames come from
     * the activity's fields rather than from the screen.
     */
    private fun buildApplyRequest(): ShopApplyNew {
        val dataList = ShopApplyNew()
        dataList.Address = tv_shop_apply_Address.text.toString()
        dataList.CityCode = cityCode
        dataList.CityName = cityName
        dataList.Contact = tv_shop_apply_Contact.text.toString()
        dataList.LicensePhoto = licensePhoto
        dataList.LogoUrl = logoUrl
        dataList.MemberNo = MS001
        dataList.Mobile = tv_shop_apply_Mobile.text.toString()
        dataList.ProvCode = provCode
        dataList.ProvName = provName
        // MemberNo and SaleNo both take the MS001 value.
        dataList.SaleNo = MS001
        dataList.ShopName = tv_shop_apply_ShopName.text.toString()
        dataList.TownCode = townCode
        dataList.TownName = townName
        // SysID stays null in add mode; any other mode copies the stored record's ID, which
        // requires shopJudgeBean to be assigned.
        if (shopType != "Add") {
            dataList.SysID = shopJudgeBean.SysID
        }
        return dataList
    }

    /**
     * para1 carries shopType, so the same ShopApplyNew endpoint gets both new and edited records;
     * the body is signed only after basedata and dataList are both set.
     */
    private fun submitApply() {
        val dialog: AlertDialog = showLoadingDialog()
        val baseRequestBean: BaseRequestBean<ShopApplyNew> = BaseRequestBean<ShopApplyNew>()
        val baseData = BaseData()
        baseData.para1 = shopType
        baseRequestBean.basedata = baseData

        val dataList = buildApplyRequest()
        baseRequestBean.dataList = dataList
        baseRequestBean.signRequest()
        LogUtil.log("==baseBean" + baseRequestBean)
        // The same loading dialog goes to LoadingTransformer and to the observer, so each of them
        // can act on it during the request.
        ApiClient.getInstance().request("Manager", "ShopApplyNew", baseRequestBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<AppUserLoginBean>>(this, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        // Each subscription is collected in disposables, the same container every
                        // other request in this activity uses.
                        disposables.add(d)
                    }

                    override fun onFailure(error: String) {
                        this@ShopApplyActivity.showShortToast(error)
                    }

                    override fun onSuccess(result: BaseResultBean<AppUserLoginBean>) {
                        LogUtil.log(result.toString())
                        // Only code 0 counts as success and closes the screen; any other code
                        // shows the server message and keeps the form open for another try.
                        if (result.code == 0) {
                            this@ShopApplyActivity.showShortToast("提交成功")
                            finish()
                        } else {
                            this@ShopApplyActivity.showShortToast(result.message)
                        }
                    }
                })
    }

    /**
     * Used only in edit mode; para1 carries MS001 to identify whose record to fetch.
     */
    private fun loadShopJudge() {
        val dialog: AlertDialog = showLoadingDialog()
        val baseRequestBean: BaseRequestBean<Any?> = BaseRequestBean<Any?>()
        val baseData = BaseData()
        baseData.para1 = MS001
        baseRequestBean.basedata = baseData
        baseRequestBean.signRequest()
        LogUtil.log("==baseBean" + baseRequestBean)
        ApiClient.getInstance().request("Manager", "ShopJudge", baseRequestBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<ShopJudgeBean>>(this, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(error: String) {
                        this@ShopApplyActivity.showShortToast(error)
                    }

                    override fun onSuccess(result: BaseResultBean<ShopJudgeBean>) {
                        LogUtil.log(result.toString())
                        if (result.code == 0) {
                            // A success with null data leaves shopJudgeBean unassigned and the
                            // form empty, with no toast shown.
                            if (result.data != null) {
                                shopJudgeBean = result.data!!
                                bindShopInfo()
                            }
                        } else {
                            this@ShopApplyActivity.showShortToast(result.message)
                        }
                    }
                })
    }

    /**
     * The !! reads in the edit branch require the record to carry a logo, every region code and
     * name, and a licence photo; a null in any of them throws before the rest of the form is
     * filled.
     */
    private fun bindShopInfo() {
        // The MS001 label is set in both modes.
        tv_shop_apply_ms001.text = MS001
        // In add mode the contact and mobile are pre-filled from MS002 and MS008. In edit
        // mode every field, code and uploaded filename comes from the server record, so
        // resubmitting without changes sends the stored values back.
        if (shopType == "Add") {
            tv_shop_apply_Contact.setText(MS002)
            tv_shop_apply_Mobile.setText(MS008)
        } else {
            logoUrl = shopJudgeBean.LogoUrl!!
            ImageLoader.loadImage(img_shop_apply_LogoUrl, shopJudgeBean.LogoUrl!!)
            tv_shop_apply_Contact.setText(shopJudgeBean.Contact)
            tv_shop_apply_Mobile.setText(shopJudgeBean.Mobile)
            tv_shop_apply_ShopName.setText(shopJudgeBean.ShopName)
            provName = shopJudgeBean.ProvName!!
            provCode = shopJudgeBean.ProvCode!!
            cityName = shopJudgeBean.CityName!!
            cityCode = shopJudgeBean.CityCode!!
            townName = shopJudgeBean.TownName!!
            townCode = shopJudgeBean.TownCode!!
            // Names are joined with no separator, so provinces "A", "B" and "C" show as "ABC".
            tv_shop_apply_ProvName.text = provName + cityName + townName
            tv_shop_apply_Address.setText(shopJudgeBean.Address)

            licensePhoto = shopJudgeBean.LicensePhoto!!
            ImageLoader.loadImage(img_shop_apply_LicensePhoto, shopJudgeBean.LicensePhoto!!)

            // Status codes: Y = processed, V = rejected (with optional reason), N = pending
            var status = ""
            // A null or unlisted status matches no branch and leaves the label empty.
            when (shopJudgeBean.Status) {
                "Y" -> status = "已处理"
                "V" -> {
                    status = "未通过"
                    // With status V and reason "X" the label reads the rejected text followed
                    // directly by "X"; with a null reason only the rejected text shows.
                    if (shopJudgeBean.NopassReason != null)
                        status = "未通过" + shopJudgeBean.NopassReason
                }
                "N" -> status = "申请中"
            }
            tv_shop_apply_NopassReason.text = status
        }
    }

    /**
     * Builds a new dialog and selector on each open, so no selector state survives between
     * openings other than what setAddress restores.
     */
    private fun showAddressDialog() {
        val bottomDialog = BottomDialog(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.select_address_layout_comceshi, null, false)
        bottomDialog.setContentView(contentView)
        // The previous choice is restored only when both city and town codes are set, that is
        // after an earlier selection or an edit load; setAddress runs before initData starts
        // loading.
        if (cityCode != "" && townCode != "") {
            val addressSelector = contentView.findViewById<AddressSelector>(R.id.addSel_dialog_bottom)
            addressSelector.setAddress(provCode, provName, cityCode, cityName, townCode, townName)
        }
        val selector = contentView.findViewById<AddressSelector>(R.id.addSel_dialog_bottom)
        selector.initData(this, addressListener)
        // The lambda's parameters shadow the activity's cityCode, cityName, townCode and townName,
        // so those four are assigned through this@ShopApplyActivity to reach the fields; provCode
        // and provName have no clash.
        selector.resultAddressData = { provinceCode, provinceName, cityCode, cityName, townCode, townName ->
            provCode = provinceCode
            provName = provinceName
            this@ShopApplyActivity.cityCode = cityCode
            this@ShopApplyActivity.cityName = cityName
            this@ShopApplyActivity.townCode = townCode
            this@ShopApplyActivity.townName = townName
            tv_shop_apply_ProvName.text = this@ShopApplyActivity.provName + this@ShopApplyActivity.cityName + this@ShopApplyActivity.townName
            bottomDialog.dismiss()
        }

        bottomDialog.show()
    }

    // Builds the multipart form parts for uploading the logo (1) or the licence photo (2)
    private fun buildPhotoParts(imgType: Int): List<MultipartBody.Part> {
        // imgType 1 picks the logo path and any other value the licence path, while only 2 sends
        // the "LicencePhoto" tag and every other value sends "Common".
        val photoFile = if (imgType == 1) File(logoPath) else File(licensePath)
        val imgStr = if (imgType == 2) "LicencePhoto" else "Common"
        val builder: MultipartBody.Builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // A random UUID with its hyphens removed gives 32 hex characters; for example
        // "ab12...ef.jpg" yields extension "jpg" and media type "image/jpg".
        val uuid: String = UUID.randomUUID().toString().replace("-", "")
        LogUtil.log("----->UUID" + uuid)
        val fileName = uuid + ".jpg"
        val extensionStart: Int = fileName.indexOf(".") + 1
        val extension = fileName.substring(extensionStart)
        builder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("image/" + extension), photoFile))
        builder.addFormDataPart("img", imgStr)

        // Only the parts are returned, because ApiClient.upload takes the part list rather than
        // the built body.
        val requestBody: MultipartBody = builder.build()
        return requestBody.parts()
    }

    /**
     * The path field for imgType must be set before this runs, since buildPhotoParts reads it;
     * onActivityResult sets it in the compress callback just before calling.
     */
    private fun uploadPhoto(imgType: Int) {
        val dialog: AlertDialog = showLoadingDialog()
        val parts = buildPhotoParts(imgType)

        ApiClient.getInstance().upload("Sys", "UpLoadFiles", parts)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<ArrayList<UploadBean>>>(this, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(error: String) {
                        this@ShopApplyActivity.showShortToast(error)
                    }

                    override fun onSuccess(result: BaseResultBean<ArrayList<UploadBean>>) {
                        LogUtil.log(result.toString())
                        if (result.code == 0) {
                            // first() throws on an empty list, so a success response must include
                            // at least one uploaded file entry.
                            val info = result.data.first()
                            if (imgType == 1) {
                                this@ShopApplyActivity.logoUrl = info.filename!!
                                // The preview comes from the local compressed file, not from the
                                // returned server filename.
                                ImageLoader.loadImage(img_shop_apply_LogoUrl, this@ShopApplyActivity.logoPath, false)
                                LogUtil.log(this@ShopApplyActivity.logoPath)
                            } else {
                                this@ShopApplyActivity.licensePhoto = info.filename!!
                                ImageLoader.loadImage(img_shop_apply_LicensePhoto, this@ShopApplyActivity.licensePath, false)
                                LogUtil.log(this@ShopApplyActivity.licensePath)
                            }
                        } else {
                            this@ShopApplyActivity.showShortToast(result.message)
                        }
                    }
                })
    }

    /**
     * Edit mode must fetch the record before binding, because bindShopInfo reads shopJudgeBean
     * there; every other type binds at once.
     */
    override fun initData() {
        super.initData()

        shopType = intent.getStringExtra("type")

        if (shopType == "Edit") {
            loadShopJudge()
        } else {
            bindShopInfo()
        }
    }

    /**
     * Both image pickers are set up the same way except for the request code; maxSelectable(1)
     * means the result holds at most one path.
     */
    override fun initView() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "专柜操作专区"

        img_shop_apply_LogoUrl.setOnClickListener {
            Matisse.from(this@ShopApplyActivity)
                    .choose(MimeType.ofAll())
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideImageEngine())
                    .forResult(logoRequestCode)
        }

        img_shop_apply_LicensePhoto.setOnClickListener {
            Matisse.from(this@ShopApplyActivity)
                    .choose(MimeType.ofAll())
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideImageEngine())
                    .forResult(licenseRequestCode)
        }

        tv_shop_apply_ProvName.setOnClickListener {
            showAddressDialog()
        }

        // Submission happens only after validateForm passes, so the checks there act as the
        // preconditions for submitApply.
        tv_shop_apply_bug.setOnClickListener {
            if (validateForm()) {
                submitApply()
            }
        }
    }

    /**
     * Loads the province list and hands the raw data to the selector's resultProvinceData.
     */
    override fun onProvinceListRequested() {
        // The province lookup takes no parameters, so the query map stays empty.
        val progressDialog = showLoadingDialog()
        val map: MutableMap<String, String> = HashMap()
        ApiClient.getInstance().get("Sys", "GetProviceInfo", map)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ResultObserver<BaseResultBean<List<AddressBean>>>(this, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(error: String) {
                        this@ShopApplyActivity.showShortToast(error)
                    }

                    override fun onSuccess(result: BaseResultBean<List<AddressBean>>) {
                        LogUtil.log(result.toString())
                        if (result.code == 0) {
                            this@ShopApplyActivity.addressListener.resultProvinceData(result.data)
                        } else {
                            this@ShopApplyActivity.showShortToast(result.message)
                        }
                    }

                })
    }

    /**
     * The result of this lookup goes to the selector's resultAreaData.
     */
    override fun onCitySelected(cityCode: String) {
        val progressDialog: AlertDialog = showLoadingDialog()
        val map: MutableMap<String, String> = HashMap()
        // The town lookup is keyed by "cityCode"; each selection starts its own request with its
        // own loading dialog.
        map.put("cityCode", cityCode)
        ApiClient.getInstance().get("Sys", "GetTownInfo", map)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ResultObserver<BaseResultBean<List<AddressBean>>>(this, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(error: String) {
                        this@ShopApplyActivity.showShortToast(error)
                    }

                    override fun onSuccess(result: BaseResultBean<List<AddressBean>>) {
                        LogUtil.log(result.toString())
                        if (result.code == 0) {
                            this@ShopApplyActivity.addressListener.resultAreaData(result.data)
                        } else {
                            this@ShopApplyActivity.showShortToast(result.message)
                        }
                    }

                })
    }

    /**
     * The result of this lookup goes to the selector's resultCityData.
     */
    override fun onProvinceSelected(provinceCode: String) {
        val progressDialog: AlertDialog = showLoadingDialog()
        val map: MutableMap<String, String> = HashMap()
        // The city lookup is keyed by "provCode", using the code the selector passed in.
        map.put("provCode", provinceCode)
        ApiClient.getInstance().get("Sys", "GetCityInfo", map)
                .compose(LoadingTransformer.create(progressDialog))
                .subscribe(object : ResultObserver<BaseResultBean<List<AddressBean>>>(this, progressDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(error: String) {
                        this@ShopApplyActivity.showShortToast(error)
                    }

                    override fun onSuccess(result: BaseResultBean<List<AddressBean>>) {
                        LogUtil.log(result.toString())
                        if (result.code == 0) {
                            this@ShopApplyActivity.addressListener.resultCityData(result.data)
                        } else {
                            this@ShopApplyActivity.showShortToast(result.message)
                        }
                    }

                })
    }

    /**
     * Both branches do the same steps for their own image: take the single picked path, compress
     * it, record the output path, then upload with imgType 1 for the logo or 2 for the licence.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == logoRequestCode) {
            if (data != null) {
                val selected = Matisse.obtainPathResult(data)
                // Luban compresses asynchronously, and files under the ignoreBy threshold of 50 KB
                // are passed through uncompressed.
                Luban.with(this)
                        .load(selected.first())
                        .ignoreBy(50)
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File) {
                                // The path must be stored before uploadPhoto(1), because
                                // buildPhotoParts reads logoPath rather than taking the file as an
                                // argument.
                                this@ShopApplyActivity.logoPath = file.toString()
                                uploadPhoto(1)
                            }

                            override fun onError(e: Throwable?) {
                            }
                        })
                        .launch()
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == licenseRequestCode) {
            if (data != null) {
                val selected = Matisse.obtainPathResult(data)
                Luban.with(this)
                        .load(selected.first())
                        .ignoreBy(50)
                        .setCompressListener(object : OnCompressListener {
                            override fun onStart() {
                            }

                            override fun onSuccess(file: File) {
                                // Stored before uploadPhoto(2) for the same reason, since
                                // buildPhotoParts reads licensePath.
                                this@ShopApplyActivity.licensePath = file.toString()
                                uploadPhoto(2)
                            }

                            override fun onError(e: Throwable?) {
                            }
                        })
                        .launch()
            }
        }
    }

    /**
     * The Kotlin synthetic view properties used throughout look up views in this layout, so they
     * only resolve after setContentView has run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_apply)
    }
}
