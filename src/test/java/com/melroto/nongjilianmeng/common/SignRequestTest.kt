/*
 * Checks how BaseRequestBean.signRequest builds its sign: the upper-case MD5 of appid, timestamp
 * and token joined with &, followed by the JSON of basedata and dataList when they are set. Logged
 * out, the token is itself derived from appid, timestamp and a key; logged in, it is the one saved
 * in the prefs.
 */
package com.melroto.nongjilianmeng.common

import android.content.Context
import com.melroto.nongjilianmeng.MyApplication
import com.melroto.nongjilianmeng.model.base.BaseData
import com.melroto.nongjilianmeng.model.base.BaseRequestBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignRequestTest {
    private val prefs = MyApplication.getAppContext()!!.getSharedPreferences("application", Context.MODE_PRIVATE)

    @Test
    fun loggedOutSignCoversBasedataAndDataListWithTheKeyToken() {
        // Clearing the prefs removes any saved member and token, which is the logged-out case.
        prefs.edit().clear().commit()
        val bean = BaseRequestBean<Map<String, String>>()
        bean.basedata = BaseData().apply { para1 = "a=b" }
        bean.dataList = mapOf("mobile" to "13800000001")
        bean.signRequest()

        // Logged out, the token is the upper-case MD5 of appid, timestamp and the key, and
        // signRequest keeps it in TokenStore.
        val token = "appid=${bean.appid}&timestamp=${bean.timestamp}&key=YOUR_SIGN_KEY".md5Upper()
        assertEquals(token, TokenStore.getToken())
        val basedata = """{"para1":"a=b","para2":"","para3":"","para4":"","para5":"","pageindex":1,"pagesize":10}"""
        // basedata is serialised with every field, defaults included, such as pageindex 1 and
        // pagesize 10, and each JSON part follows after another &.
        val expected = "appid=${bean.appid}&timestamp=${bean.timestamp}&token=$token&$basedata&{\"mobile\":\"13800000001\"}"
        assertEquals(expected.md5Upper(), bean.sign)
        // The timestamp is always 17 characters long.
        assertEquals(17, bean.timestamp!!.length)
    }

    @Test
    fun loggedInSignUsesTheSavedTokenAndSkipsMissingParts() {
        prefs.edit().putString("MS001", "M0001").putString("token", "SAVED").commit()
        // Clearing TokenStore makes signRequest fall back to the token saved in the prefs, SAVED
        // here.
        TokenStore.setToken(null)
        val bean = BaseRequestBean<Any>()
        bean.signRequest()

        assertEquals("SAVED", TokenStore.getToken())
        // With basedata and dataList unset, the signed text ends after the token, with no trailing
        // &.
        assertEquals("appid=${bean.appid}&timestamp=${bean.timestamp}&token=SAVED".md5Upper(), bean.sign)
        assertEquals("202CB962AC59075B964B07152D234B70", "123".md5Upper())
    }
}
