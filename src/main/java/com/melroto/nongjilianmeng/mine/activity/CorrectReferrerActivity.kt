/*
 * Shows the member's current referrer, passed in by the launching intent, and submits a request to
 * change it. initData copies four intent extras into fields, and initView displays them, so
 * initView relies on initData having run first. The submit button builds a
 * MemberApplyCorrectOperation from the two typed inputs and the stored old-referrer values, and
 * sends it as the dataList of a signed request. A result code of 0 shows a toast and closes the
 * screen, and any other code shows the server's message.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.os.Bundle
import android.support.annotation.Keep
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.model.MemberInfoBean
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.loadImage
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_correct_referrer.*

class CorrectReferrerActivity : BaseActivity() {
    // Start as empty strings, are overwritten from the intent in initData, and are then reused
    // both for display and as the old-referrer values in buildOperation.
    private var parentName = ""
    private var parentType = ""
    private var parentLogoUrl = ""
    private var parentId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_correct_referrer)
    }

    override fun initData() {
        super.initData()
        // Each extra must be present, because a null from getStringExtra assigned to these
        // non-null String fields throws at runtime.
        parentName = intent.getStringExtra("parentname")
        parentType = intent.getStringExtra("parenttype")
        parentLogoUrl = intent.getStringExtra("parentlogourl")
        parentId = intent.getStringExtra("parentid")
    }

    override fun initView() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "纠正推荐人"
        cir_correct_referrer.loadImage(parentLogoUrl)
        tv_correct_referrer_name.text = "推荐人：$parentName"
        tv_correct_referrer_id.text = "推荐人ID：$parentId"
        tv_correct_referrer_type.text = "推荐人类型：$parentType"
        // Nothing is checked before submitting, so an empty reason or new referrer is sent as an
        // empty string.
        btn_correct_referrer.setOnClickListener {
            submitApply()
        }
    }

    // Puts the operation in dataList rather than in basedata and signs the request before it is
    // logged and sent.
    private fun submitApply() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        baseBean.dataList = buildOperation()
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Member", "MemberApplyCorrectOperation", baseBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, dialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(msg)
                    }

                    override fun onSuccess(baseResultBean: BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(baseResultBean.toString())
                        // Code 0 means the application was accepted for processing, not that the
                        // referrer has already changed.
                        if (baseResultBean.code == 0) {
                            showShortToast("申请中")
                            finish()
                        } else {
                            showShortToast(baseResultBean.message)
                        }
                    }
                })
    }

    // The reason and new referrer come from the text fields, trimmed, while the old id, name and
    // type are the intent values, unchanged.
    private fun buildOperation(): MemberApplyCorrectOperation {
        val memberApplyCorrectOperation = MemberApplyCorrectOperation()
        memberApplyCorrectOperation.applyreason = tv_correct_referrer_applyreason.text.toString().trim()
        memberApplyCorrectOperation.memberno = MS001
        memberApplyCorrectOperation.newparentvalue = tv_correct_referrer_newparentvalue.text.toString().trim()
        memberApplyCorrectOperation.oldparentid = parentId
        memberApplyCorrectOperation.oldparentname = parentName
        memberApplyCorrectOperation.oldparenttype = parentType
        return memberApplyCorrectOperation
    }

    // @Keep stops code shrinking from removing or renaming this class, so the lowercase property
    // names stay as written when the request is built. The default values also give the class a
    // no-argument constructor.
    @Keep
    data class MemberApplyCorrectOperation(
            var applyreason: String = "",
            var memberno: String = "",
            var newparentvalue: String = "",
            var oldparentid: String = "",
            var oldparentname: String = "",
            var oldparenttype: String = ""
    )

}
