/*
 * Shows who referred the current member: initView sets up the header and calls loadMemberInfo,
 * which sends a signed "Member"/"MemberInfo" request. A code-0 reply goes to setMemberInfo, which
 * fills in the avatar, name and type tag and sets up the correction entry. It also makes each
 * category label open MyGroupActivity, passing the label text and a fixed type code. A non-zero
 * code or a request failure only shows a toast with the message.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.model.MemberInfoBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import com.melroto.nongjilianmeng.util.ui.loadImage
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.disposables.Disposable

class MyTeamActivity : BaseActivity() {

    /**
     * Builds a request whose basedata carries MS001 in para1 and signs it before sending. The same
     * loading dialog goes to both LoadingTransformer and ResultObserver, so one dialog spans the
     * whole call.
     */
    private fun loadMemberInfo() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        baseBean.basedata = BaseData().apply {
            para1 = MS001
        }
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Member", "MemberInfo", baseBean)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ResultObserver<BaseResultBean<MemberInfoBean>>(this, dialog) {

                    override fun onSubscribed(d: Disposable) {
                        // Adds the subscription to the activity's disposables so this request is
                        // tracked with the activity's other subscriptions.
                        disposables.add(d)
                    }

                    override fun onSuccess(bean: BaseResultBean<MemberInfoBean>) {
                        LogUtil.log(bean.toString())
                        // Only code 0 counts as success. bean.data is passed to setMemberInfo
                        // without a null check.
                        if (bean.code == 0) {
                            setMemberInfo(bean.data)
                        } else {
                            showShortToast(bean.message)
                        }
                    }

                    override fun onFailure(message: String) {
                        showShortToast(message)
                    }
                })
    }

    /**
     * Looks up views, so it depends on onCreate having already set activity_my_team as the content
     * view. The request starts only after the header is set up.
     */
    override fun initView() {
        findViewById<View>(R.id.img_head_left).run {
            setOnClickListener { finish() }
        }
        findViewById<TextView>(R.id.tv_head_title).run {
            text = "我的团队"
        }
        loadMemberInfo()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_team)
    }

    /**
     * Runs inside apply on bean, so names like parentname and parenttype refer to the bean's
     * fields.
     */
    private fun setMemberInfo(bean: MemberInfoBean) {
        bean.apply {
            // A null or empty logo URL skips loading, so the image view keeps whatever the layout
            // gives it.
            if (!parentlogourl.isNullOrEmpty()) {
                val circle = findViewById<CircleImageView>(R.id.cir_my_team)
                circle.loadImage(parentlogourl)
            }

            findViewById<TextView>(R.id.tv_my_team_name).run {
                this.text = parentname
            }

            // Only "S" and "M" set the tag text. Any other parenttype, or null, leaves the tag as
            // the layout has it.
            if (parenttype == "S") findViewById<TextView>(R.id.tv_my_team_parenttype).run {
                text = "【商家】"
            } else if (parenttype == "M") findViewById<TextView>(R.id.tv_my_team_parenttype).run {
                text = "【会员】"
            }

            // The correction entry is shown only when isallowcorrect is true, and opens
            // CorrectReferrerActivity with the current referrer.
            if (!isallowcorrect) {
                findViewById<TextView>(R.id.tv_my_team_correct).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_my_team_correct).run {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        val intent = Intent(this@MyTeamActivity, CorrectReferrerActivity::class.java)
                        // These extras are read from the bean that set this listener. Each call to
                        // setMemberInfo replaces the listener, so a click always sends the most
                        // recently loaded referrer.
                        intent.putExtra("parentname", parentname)
                        intent.putExtra("parenttype", parenttype)
                        intent.putExtra("parentlogourl", parentlogourl)
                        intent.putExtra("parentid", parentid)
                        startActivity(intent)
                    }
                }
            }

            // Each category sends its own visible label as the title.
            findViewById<TextView>(R.id.tv_my_team_type1).run {
                setOnClickListener {
                    // The cast holds because the listener is attached to this TextView itself. The
                    // type codes are fixed per view: type1 sends "10", and type2, type3, type5 and
                    // type6 send "M001" to "M004" in that order.
                    openGroup((it as TextView).text.toString(), "10")
                }
            }
            findViewById<TextView>(R.id.tv_my_team_type2).run {
                setOnClickListener {
                    openGroup((it as TextView).text.toString(), "M001")
                }
            }
            findViewById<TextView>(R.id.tv_my_team_type3).run {
                setOnClickListener {
                    openGroup((it as TextView).text.toString(), "M002")
                }
            }
            findViewById<TextView>(R.id.tv_my_team_type5).run {
                setOnClickListener {
                    openGroup((it as TextView).text.toString(), "M003")
                }
            }
            findViewById<TextView>(R.id.tv_my_team_type6).run {
                setOnClickListener {
                    openGroup((it as TextView).text.toString(), "M004")
                }
            }

        }
    }


    /**
     * Both extras are plain strings taken directly from the click handlers in setMemberInfo.
     */
    private fun openGroup(title: String, type: String) {
        val intent = Intent(this, MyGroupActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("type", type)
        startActivity(intent)
    }

}
