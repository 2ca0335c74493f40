/*
 * Robolectric tests that send signed requests through ApiClient, LoadingTransformer and
 * ResultObserver to TestServer's local server. The call helper blocks until the observer reports
 * and checks that the loading dialog was dismissed on every path. The tests cover success (code
 * 0), a refusal that still arrives as a normal result with a non-zero code, and an unreachable
 * server that arrives through onFailure with the network message.
 */
package com.melroto.nongjilianmeng

import android.support.v7.app.AppCompatActivity
import com.melroto.nongjilianmeng.common.MS001
import com.melroto.nongjilianmeng.common.prefer
import com.melroto.nongjilianmeng.common.showLoadingDialog
import com.melroto.nongjilianmeng.common.signRequest
import com.melroto.nongjilianmeng.model.AppUserLoginBean
import com.melroto.nongjilianmeng.model.MemberInfoBean
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import com.melroto.nongjilianmeng.model.base.BaseResultBean
import com.melroto.nongjilianmeng.util.net.ApiClient
import com.melroto.nongjilianmeng.util.net.LoadingTransformer
import com.melroto.nongjilianmeng.util.net.ResultObserver
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = TestServer.server
    private lateinit var activity: AppCompatActivity

    /**
     * done is set by whichever callback fires, and it is what call waits on.
     */
    private class Outcome<T> {
        var result: T? = null
        var failure: String? = null
        var done = false
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Clears prefer so no member number or token from an earlier test leaks in.
        activity.prefer.edit().clear().commit()
    }

    /**
     * Inline and reified, so the anonymous ResultObserver subclass is created with the concrete T
     * at each call site, and ResultObserver can read that T from its generic superclass.
     */
    private inline fun <reified T> call(module: String, method: String, bean: BaseRequestBean<*>): Outcome<T> {
        val outcome = Outcome<T>()
        val dialog = activity.showLoadingDialog()
        ApiClient.getInstance().request(module, method, bean)
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ResultObserver<T>(activity, dialog) {
                override fun onSubscribed(d: Disposable) {}

                override fun onSuccess(result: T) {
                    outcome.result = result
                    outcome.done = true
                }

                override fun onFailure(message: String) {
                    outcome.failure = message
                    outcome.done = true
                }
            })
        // The request runs on io, so the test waits here until a callback marks the outcome done.
        TestServer.await { outcome.done }
        // ResultObserver dismisses the dialog on both success and failure.
        assertFalse(dialog.isShowing)
        return outcome
    }

    private fun login(mobile: String, password: String): BaseResultBean<AppUserLoginBean> {
        val bean = BaseRequestBean<Map<String, String>>()
        bean.dataList = mapOf("mobile" to mobile, "password" to password)
        bean.signRequest()
        // The !! demands a parsed result; a transport or parse failure throws here.
        return call<BaseResultBean<AppUserLoginBean>>("Login", "AppUserLoginByPassword", bean).result!!
    }

    private fun memberInfo(memberNo: String): BaseResultBean<MemberInfoBean> {
        val bean = BaseRequestBean<Any>()
        // The member number travels in basedata.para1.
        bean.basedata = BaseData().apply { para1 = memberNo }
        bean.signRequest()
        return call<BaseResultBean<MemberInfoBean>>("Member", "MemberInfo", bean).result!!
    }

    @Test
    fun signedLoginAndMemberCallsReachTheServerAndComeBack() {
        val ok = login("13800000001", "123456")
        assertEquals(0, ok.code)
        assertEquals("M0001", ok.data.data!!.MS001)
        // The returned token must equal the one the test server holds for M0001.
        assertEquals(server.store().member("M0001").token, ok.data.token)

        activity.prefer.edit().putString("MS001", ok.data.data!!.MS001).putString("token", ok.data.token).commit()
        // Sets TokenStore's token to null before the next call, which then runs after the member
        // number and token are written to prefer.
        com.melroto.nongjilianmeng.common.TokenStore.setToken(null)
        val info = memberInfo(activity.MS001)
        assertEquals(0, info.code)
        assertEquals("M0001", info.data.MS001)
        // Another member's data needs that member's token.
        assertEquals(2, memberInfo("M0002").code)
    }

    @Test
    fun wrongPasswordComesBackAsNonZeroCode() {
        val refused = login("13800000001", "wrong")
        assertEquals(4, refused.code)
        assertEquals("账号或密码错误", refused.message)
        // A wrong password is a business refusal, so it reaches onSuccess with data null rather
        // than onFailure.
        assertNull(refused.data)
    }

    @Test
    fun serverDownComesBackAsFailure() {
        // Port 0 asks the system for a free port, and closing the socket at once leaves nothing
        // listening there.
        val freePort = ServerSocket(0).use { it.localPort }
        // The next ApiClient.getInstance sees a different serverUrl and builds a client for the
        // dead port.
        System.setProperty("nongji.server", "http://127.0.0.1:$freePort/")
        try {
            val bean = BaseRequestBean<Any>()
            bean.signRequest()
            val outcome = call<BaseResultBean<Any>>("Member", "MemberInfo", bean)
            assertEquals("网络连接错误，请稍后再试", outcome.failure)
        } finally {
            // Restores the address so that later tests get a client for the test server again.
            System.setProperty("nongji.server", server.baseUrl())
        }
    }
}
