/*
 * Shows a paged list of group members, using a title and a type taken from the intent. initData
 * reads both extras. initView sets the header and list, requests page 1, then creates a
 * RefreshLoadListener whose loadPage fetches later pages. loadMembers sends a signed
 * "Member"/"MemberMyGroup" request with para1 MS001, para2/para3 taken from type, and 20 members
 * per page. On success it passes the first group's members to refreshList, along with the shared
 * memberList, the adapter and the listener.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.refreshList
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.mine.adapter.MyGroupAdapter
import com.melroto.nongjilianmeng.model.MyGroupBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_my_group.*

class MyGroupActivity : BaseActivity() {
    // lateinit: reading it before initView assigns it throws UninitializedPropertyAccessException.
    private lateinit var listener: RefreshLoadListener
    private var title = ""
    private var type = ""
    // The same list instance is handed to refreshList for every page.
    private val memberList = arrayListOf<MyGroupBean.Memberlist>()
    private val adapter by lazy { MyGroupAdapter(R.layout.item_my_group) }

    override fun initData() {
        super.initData()
        // Both extras are required, since getStringExtra returns null for a missing key and
        // assigning null to these non-null properties throws. initView shows title, and
        // loadMembers reads type.
        title = intent.getStringExtra("title")
        type = intent.getStringExtra("type")
    }

    override fun initView() {
        // 标题栏返回按钮
        img_head_left.setOnClickListener {
            finish()
        }
        // 标题
        tv_head_title.text = title

        rv_my_group.layoutManager = LinearLayoutManager(this)
        rv_my_group.adapter = adapter
        // The first page is requested before listener exists. onSuccess reads listener, so it must
        // be assigned before the response is handled.
        loadMembers(1)
        listener = object :
            RefreshLoadListener(refresh_my_group, rv_my_group) {
            // Called by RefreshLoadListener with the page number to fetch; it forwards to the same
            // request path as the first page.
            override fun loadPage(page: Int) {
                loadMembers(page)
            }
        }
    }

    // Only sets the layout; the header, list and first request are set up in initView.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_group)
    }

    private fun loadMembers(page: Int) {
        val dialog = showLoadingDialog()
        val bean = BaseRequestBean<Any>()
        val data = BaseData()
        data.para1 = MS001
        // Type "10" is sent alone in para2. Any other type, for example "03", sends para2 "00" and
        // para3 "03".
        if (type == "10") {
            data.para2 = type
        } else {
            data.para2 = "00"
            data.para3 = type
        }
        // Page numbers start at 1 for the first request, and the page size stays fixed at 20.
        data.pageindex = page
        data.pagesize = 20
        bean.basedata = data
        bean.signRequest()
        LogUtil.log("==baseBean$bean")
        ApiClient.getInstance()
            .request("Member", "MemberMyGroup", bean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<ArrayList<MyGroupBean>>>(this, dialog) {
                override fun onSubscribed(d: Disposable) {
                    // Joins the activity's shared disposables, like the other requests.
                    disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    this@MyGroupActivity.showShortToast(msg)
                }

                override fun onSuccess(bean: BaseResultBean<ArrayList<MyGroupBean>>) {
                    LogUtil.log(bean.toString())
                    // Any code other than 0 shows the server message as a toast and leaves the
                    // list and the refresh state untouched.
                    if (bean.code == 0) {
                        // Only the first element is used, and its memberlist holds this page's
                        // members. An empty data list is a page with no members.
                        val group = bean.data.firstOrNull()
                        // Passes the page number, the refresh layout, the empty-state image, this
                        // page's members, the accumulated memberList, the adapter and the listener
                        // to the shared refreshList helper.
                        this@MyGroupActivity.refreshList(
                            page,
                            refresh_my_group,
                            img_my_group,
                            group?.memberlist ?: emptyList(),
                            memberList, adapter, refreshLoadListener = listener
                        )
                    } else {
                        this@MyGroupActivity.showShortToast(bean.message)
                    }
                }
            })
    }
}
