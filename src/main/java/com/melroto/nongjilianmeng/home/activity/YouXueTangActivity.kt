/*
 * Lists courses by category, with a five-column grid of categories above a paged list of that
 * category's courses. initView wires both RecyclerViews and calls loadCourseData. When that
 * succeeds, the first category is marked selected, stored in category, and page 1 of its courses
 * is loaded through loadCoursePage. Tapping a category resets the pager to page 1 and reloads,
 * while RefreshLoadListener calls loadCoursePage for later pages. Each page result goes to
 * refreshList along with courseList and the item adapter. Tapping a course opens an audio, video
 * or web screen depending on its coursetype.
 */
package com.melroto.nongjilianmeng.home.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.common.BaseActivity
import com.melroto.nongjilianmeng.common.refreshList
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.showShortToast
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.farm.activity.WebViewActivity
import com.melroto.nongjilianmeng.home.adapter.YouXueTangAdapter
import com.melroto.nongjilianmeng.home.adapter.YouXueTangItemAdapter
import com.melroto.nongjilianmeng.model.CourseDataBean
import com.melroto.nongjilianmeng.model.CourseListBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.LogUtil
import com.melroto.nongjilianmeng.util.RefreshLoadListener
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_you_xue_tang.*

class YouXueTangActivity : BaseActivity() {

    // Drives paging for the course list, and its currentPage is set back to 1 whenever the
    // category changes. It is lateinit and read in loadCourseData's onSuccess, so it must be
    // assigned before that response arrives.
    private lateinit var listener: RefreshLoadListener

    // Selected category name, sent as para1 of every CourseList request; it stays empty until the
    // first CourseData success.
    private var category = ""

    fun setCategory(name: String) {
        category = name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_you_xue_tang)
    }

    override fun initView() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "优学堂"

        loadCourseData()

        // Categories are laid out five per row.
        rv_you_xue_tang.layoutManager = GridLayoutManager(this, 5)
        rv_you_xue_tang.adapter = adapter
        adapter.setRecyclerView(rv_you_xue_tang)

        rv_you_xue_tang_item.layoutManager = LinearLayoutManager(this)
        rv_you_xue_tang_item.adapter = itemAdapter

        // Each page request reads category when it is sent, so the page belongs to the category
        // selected at that moment.
        listener = object : RefreshLoadListener(refresh_you_xue_tang_item, rv_you_xue_tang_item) {
            override fun loadPage(page: Int) {
                loadCoursePage(page)
            }
        }

        // Switching category restarts paging, putting both the pager and the request back at page
        // 1.
        adapter.onItemClick = {
            setCategory(it.course)
            listener.currentPage = 1
            loadCoursePage(1)
        }
        // Routes on the exact coursetype text. "精彩音频" opens PlayActivity and "精彩视频" opens
        // VideoDetailsActivity, both with sysid, title and url. Any other value opens
        // WebViewActivity with type "YouXueTang", title and sysid but no url. sysid is always
        // passed as a String through toString().
        itemAdapter.onItemClick = {
            if (it.coursetype == "精彩音频") {
                val intent = Intent(this, PlayActivity::class.java)
                intent.putExtra("sysid", it.sysid.toString())
                intent.putExtra("title", it.title)
                intent.putExtra("url", it.url)
                startActivity(intent)
            } else if (it.coursetype == "精彩视频") {
                val intent = Intent(this, VideoDetailsActivity::class.java)
                intent.putExtra("sysid", it.sysid.toString())
                intent.putExtra("title", it.title)
                intent.putExtra("url", it.url)
                startActivity(intent)
            } else {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("type", "YouXueTang")
                intent.putExtra("title", it.title)
                intent.putExtra("sysid", it.sysid.toString())
                startActivity(intent)
            }
        }
    }

    // Created lazily on first access, which happens in initView.
    private val adapter by lazy { YouXueTangAdapter(R.layout.item_you_xue_tang) }

    // Sends a signed Course/CourseData request for the categories with pageindex 1 and pagesize 3.
    private fun loadCourseData() {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        baseData.pageindex = 1
        baseData.pagesize = 3
        baseBean.basedata = baseData
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Course", "CourseData", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<java.util.ArrayList<CourseDataBean>>>(this@YouXueTangActivity, dialog) {
                override fun onSubscribed(d: Disposable) {
                    disposables.add(d)
                }

                override fun onFailure(message: String) {
                    showShortToast(message)
                }

                override fun onSuccess(result: BaseResultBean<java.util.ArrayList<CourseDataBean>>) {
                    LogUtil.log(result.toString())
                    if (result.code == 0) {
                        val data = result.data
                        // The first category is marked selected before the list is given to the
                        // adapter; an empty list makes first() throw NoSuchElementException.
                        data.first().isSelected = true

                        adapter.items = data
                        setCategory(result.data.first().course)
                        listener.currentPage = 1
                        loadCoursePage(1)
                    } else {
                        showShortToast(result.message)
                    }
                }
            })
    }

    private val itemAdapter by lazy { YouXueTangItemAdapter(R.layout.item_you_xue_tang_item) }
    // Passed to refreshList with every page result; nothing else here reads or changes it.
    private var courseList = arrayListOf<CourseListBean>()

    // Sends a signed Course/CourseList request for the current category with page size 10; for
    // example, page 2 sends pageindex 2 and pagesize 10.
    private fun loadCoursePage(page: Int) {
        val dialog = showLoadingDialog()
        val baseBean = BaseRequestBean<Any>()
        val baseData = BaseData()
        baseData.para1 = category
        baseData.pageindex = page
        baseData.pagesize = 10
        baseBean.basedata = baseData
        baseBean.signRequest()
        LogUtil.log("==baseBean$baseBean")
        ApiClient.getInstance().request("Course", "CourseList", baseBean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<BaseResultBean<java.util.ArrayList<CourseListBean>>>(this@YouXueTangActivity, dialog) {
                override fun onSubscribed(d: Disposable) {
                    // Adds the subscription to the activity's disposables collection.
                    disposables.add(d)
                }

                override fun onFailure(message: String) {
                    showShortToast(message)
                }

                override fun onSuccess(result: BaseResultBean<java.util.ArrayList<CourseListBean>>) {
                    LogUtil.log(result.toString())
                    if (result.code == 0) {
                        // refreshList gets the page number, refresh layout, image view, new data,
                        // courseList, item adapter and pager; a non-zero code only shows the
                        // server message.
                        refreshList(page, refresh_you_xue_tang_item, img_you_xue_tang_item, result.data, courseList, itemAdapter, false, null, listener)

                    } else {
                        showShortToast(result.message)
                    }
                }
            })
    }

}
