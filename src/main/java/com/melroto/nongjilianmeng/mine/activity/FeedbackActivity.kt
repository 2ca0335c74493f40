/*
 * Collects user feedback. A category is picked from a dropdown, the contact and message are typed
 * in, and the result is posted to the server. The category list is fetched on the first tap of the
 * type field and cached in msgTypes. Each tap then builds a new popup around the one shared
 * adapter. Submitting checks the fields, wraps them in a FeedBack, signs the request and sends it
 * through ApiClient behind a loading dialog. Subscriptions are kept in disposables, and a result
 * code of 0 closes the screen.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.os.Bundle
import android.support.annotation.Keep
import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.mine.adapter.FeedbackAdapter
import com.melroto.nongjilianmeng.model.MemberInfoBean
import com.melroto.nongjilianmeng.model.PaymentModeBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.CustomPopWindow

import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_feedback.*

/**意见反馈
 *
 */
class FeedbackActivity : BaseActivity() {

    // Stays empty until a load succeeds, and an empty list makes every tap of the type field fetch
    // again, including when the server returns no entries.
    private var msgTypes = listOf<PaymentModeBean>()
    // Assigned only in createPopup, which always runs before showAsDropDown and before any item in
    // the popup can be clicked.
    private lateinit var customPopWindow: CustomPopWindow
    // One adapter instance is shared by every popup, and each createPopup call attaches it to a
    // freshly inflated RecyclerView.
    private val adapter by lazy {

        FeedbackAdapter(R.layout.item_popwin_classif)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
    }

    override fun initView() {

        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "意见反馈"

        // On the first tap the popup only appears once loadMsgTypes gets its response. Later taps
        // reuse the cached list but still build a new popup each time.
        tv_feedback_MsgType.setOnClickListener {

            if (msgTypes.isEmpty())
                loadMsgTypes()
            else {
                adapter.items = msgTypes
                // More than 8 entries switches to item_popwin_list_height. For example, 9 types
                // take that layout, while 8 or fewer use createPopup's default wrap layout.
                if (msgTypes.size > 8) {
                    createPopup(R.layout.item_popwin_list_height)
                } else createPopup()
                customPopWindow.showAsDropDown(tv_feedback_MsgType)
            }

            // Reassigned on each tap. The chosen VarValue becomes the field text that
            // validateInput checks and buildFeedBack sends as MsgType.
            adapter.onItemClick = { item ->

                tv_feedback_MsgType.text = item.VarValue
                customPopWindow.dismiss()
            }
        }

        btn_feedback_tj.setOnClickListener {
            // Nothing is sent unless every required field passes.
            if (validateInput()) {
                submitFeedback()
            }
        }
    }

    /**输入验证
     *
     */

    private fun validateInput(): Boolean {

        //验证电话号码不能为空
        if (edt_feedback_Contact.text.isNullOrEmpty()) {
            // Checks run in the order contact, type, message, and only the first empty field gets
            // a toast.
            showShortToast("请填写联系电话")
            return false
        }
        // 验证意见反馈分类为空
        if (tv_feedback_MsgType.text.isNullOrEmpty()) {
            showShortToast("请选择类型")
            return false
        }
        //验证意见反馈内容
        if (edt_feedback_Msg.text.isNullOrEmpty()) {

            showShortToast("请输入意见反馈具体内容")
            return false
        }

        return true
    }

    private fun submitFeedback() {
        // The same dialog goes to both LoadingTransformer and ResultObserver.
        val dialog = showLoadingDialog()

        val baseRequestBean: BaseRequestBean<FeedbackActivity.FeedBack> = BaseRequestBean()
        // The payload is a single FeedBack carried in dataList, and it must be in place before
        // signRequest runs.
        baseRequestBean.dataList = buildFeedBack()

        baseRequestBean.signRequest()

        LogUtil.log("==baseBean" + baseRequestBean.toString())

        ApiClient.getInstance()
                .request("Sys", "FeedBack", baseRequestBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, dialog) {

                    override fun onSubscribed(d: Disposable) {

                        // Keeping the subscription in the activity's disposables ties the request
                        // to this screen's collection.
                        disposables.add(d)
                    }

                    override fun onFailure(msg: String) {

                        this@FeedbackActivity.showShortToast(msg)
                    }

                    // The result is typed as MemberInfoBean, but only code and message are read.
                    override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {

                        LogUtil.log(bean.toString())
                        // Any code other than 0 shows the server message and leaves the screen
                        // open, so the user can resubmit.
                        if (bean.code == 0) {

                            this@FeedbackActivity.showShortToast("提交成功")
                            finish()
                        } else this@FeedbackActivity.showShortToast(bean.message)
                    }
                })
    }

    private fun loadMsgTypes() {
        val dialog = showLoadingDialog()

        val baseRequestBean: BaseRequestBean<Any> = BaseRequestBean()
        // The lookup is selected by basedata alone (para1 and para2), and no dataList is set.
        val baseData = BaseData()
        baseData.para1 = "CMS"
        baseData.para2 = "Opinion"
        baseRequestBean.basedata = baseData

        baseRequestBean.signRequest()

        LogUtil.log("==baseBean" + baseRequestBean.toString())

        ApiClient.getInstance()
                .request("Sys", "GetBaseVarInfo", baseRequestBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<ArrayList<PaymentModeBean>>>(this, dialog) {

                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        this@FeedbackActivity.showShortToast(msg)
                    }

                    override fun onSuccess(bean: BaseResultBean<ArrayList<PaymentModeBean>>) {
                        LogUtil.log(bean.toString())
                        if (bean.code == 0) {

                            // Caching here lets later taps open the popup without another request.
                            msgTypes = bean.data
                            adapter.items = msgTypes

                            if (msgTypes.size > 8) {
                                createPopup(R.layout.item_popwin_list_height)
                            } else createPopup()

                            // Opening the popup right after loading makes the first tap behave
                            // like later ones once data arrives.
                            customPopWindow.showAsDropDown(tv_feedback_MsgType)


                        } else this@FeedbackActivity.showShortToast(bean.message)
                    }
                })
    }

    private fun buildFeedBack(): FeedBack {

        // MemberNo comes from MS001, and MsgType is the displayed category text rather than an id.
        // Msg and Contact are trimmed before sending.
        return FeedBack().apply {

            MemberNo = MS001
            MsgType = tv_feedback_MsgType.text.toString()
            Msg = edt_feedback_Msg.text.toString().trim()
            Contact = edt_feedback_Contact.text.toString().trim()

        }
    }

    private fun createPopup(@LayoutRes layoutId: Int = R.layout.item_popwin_list_wrap) {
        // Inflated with a null parent, so the view's size comes from the popup builder below.
        val contentView = LayoutInflater.from(this).inflate(layoutId, null)
        contentView.findViewById<RecyclerView>(R.id.rv_spinner).layoutManager = LinearLayoutManager(this)

        contentView.findViewById<RecyclerView>(R.id.rv_spinner).adapter = adapter

        adapter.setRecyclerView(contentView.findViewById<RecyclerView>(R.id.rv_spinner))

        customPopWindow = CustomPopWindow.PopupWindowBuilder(this).run {

            setView(contentView)

            // The popup spans the full width and is only as tall as its content.
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            create()
        }

    }

    // @Keep stops code shrinking from removing or renaming this class, so the capitalized property
    // names stay exactly as written.
    @Keep
    data class FeedBack(var MemberNo: String? = "",
                        var MsgType: String? = "",
                        var Msg: String? = "",
                        var Contact: String? = "")
}
