/*
 * Exercises the account screens used for withdrawal: the account list, WeChat binding through
 * ShareSDK, Alipay and bank-card binding, and unbinding. Each test writes MemberInfo fields and
 * logs in through member, opens a screen through open, and checks the outcome through toasts, the
 * result sent back and the member fields in the store. Binding and unbinding need a code sent to
 * the member's phone. typeSentCode requests it and reads it back from the store by phone number
 * and purpose. tearDown clears the WeChat account that the ShareSDK stub keeps in a static map.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WithdrawalAccountActivityTest {
    private val store = TestServer.server.store()
    private val fromAccounts = Intent().putExtra("type", "WithdrawalAccountActivity")

    @After
    fun tearDown() {
        ShareSDK.setAccountForTest(Wechat.NAME, null)
    }

    /** Logs [memberNo] in with these MemberInfo fields set first. */
    private fun member(memberNo: String, vararg fields: Pair<String, String>) = store.member(memberNo).also { m ->
        fields.forEach { (k, v) -> m.set(k, v) }
        TestServer.loginAs(memberNo)
    }

    /**
     * setClass sets cls as the component on the intent passed in, so each call changes a shared
     * intent such as fromAccounts.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** No request in flight: every loading dialog is closed. */
    private fun quiet() = ShadowDialog.getShownDialogs().none { it.isShowing }

    /** Waits until the screen has its listeners from MemberInfo, asks for a code and types the one sent for [purpose]. */
    private fun Activity.typeSentCode(codeButton: Int, codeField: Int, phone: String, purpose: String) {
        TestServer.await { shadowOf(findViewById<View>(codeButton)).onClickListener != null }
        findViewById<View>(codeButton).performClick()
        // Waits for the button to be disabled, so the code has been requested before issuedCode is
        // asked for it.
        TestServer.await { !findViewById<View>(codeButton).isEnabled }
        type(codeField, store.issuedCode(phone, purpose))
    }

    @Test
    fun showsTheBoundAccountsAndPicksOne() {
        // Alipay is bound (MS038 set); WeChat and bank card are unbound (MS036, MS009 and MS010
        // empty).
        member("M0001", "MS036" to "", "MS038" to "zhangsan@alipay.example", "MS005" to "张三", "MS009" to "", "MS010" to "")
        val activity = open(WithdrawalAccountActivity::class.java)
        // The Alipay label joins 支付宝, a space and the MS005 name.
        TestServer.await { activity.text(R.id.tv_withdrawal_account_Alipay) == "支付宝 张三" }
        assertEquals("绑定微信", activity.text(R.id.tv_withdrawal_account_weixin))
        // An unbound account shows its bind text; the _jie view is visible for WeChat but gone for
        // the bank card.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_withdrawal_account_weixin_jie).visibility)
        assertEquals("绑定银行卡", activity.text(R.id.tv_withdrawal_account_bankCard))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_withdrawal_account_bankCard_jie).visibility)

        // With no card bound, the bank row opens BindingBankCardActivity and passes the type extra
        // on.
        activity.findViewById<View>(R.id.lin_withdrawal_account_bankCard).performClick()
        val bindCard = shadowOf(activity).nextStartedActivity
        assertEquals(BindingBankCardActivity::class.java.name, bindCard.component!!.className)
        assertEquals("WithdrawalAccountActivity", bindCard.getStringExtra("type"))

        // A bound row answers the caller instead and finishes. It sends result code 2, the code
        // WithdrawActivityTest feeds back, and the account extra carries the MS005 name, not the
        // MS038 value.
        activity.findViewById<View>(R.id.lin_withdrawal_account_Alipay).performClick()
        assertEquals(2, shadowOf(activity).resultCode)
        assertEquals("支付宝", shadowOf(activity).resultIntent.getStringExtra("name"))
        assertEquals("张三", shadowOf(activity).resultIntent.getStringExtra("account"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bindsWeChatWithTheAccountShareSdkAuthorizes() {
        val m = member("M0002", "MS036" to "")
        val activity = open(WithdrawalAccountActivity::class.java)
        TestServer.await { activity.text(R.id.tv_withdrawal_account_weixin) == "绑定微信" }
        // Taps the WeChat _jie view and accepts through the dialog's negative button, then runs
        // the main looper so that ShareSDK's answer and its UI updates take effect.
        val confirm = {
            activity.findViewById<View>(R.id.tv_withdrawal_account_weixin_jie).performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        confirm() // no account on the stand-in: authorizing fails
        // The app's prefix is followed by the stub's Throwable message, which ends in Wechat.NAME.
        // MS036 stays empty.
        assertEquals("授权失败：没有可授权的Wechat账户", ShadowToast.getTextOfLatestToast())
        assertEquals("", m.str("MS036"))

        // With an account set, authorizing answers onComplete; unionid goes to MS036 and openid to
        // OpenID.
        ShareSDK.setAccountForTest(Wechat.NAME, mapOf("openid" to "o-lisi", "unionid" to "u-lisi", "nickname" to "lisi", "sex" to "1", "headimgurl" to ""))
        confirm()
        // Waiting for quiet() as well as the label means the bind request has finished before the
        // toast and fields are read.
        TestServer.await { activity.text(R.id.tv_withdrawal_account_weixin) == "微信 李四" && quiet() }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertEquals("u-lisi", m.str("MS036"))
        assertEquals("o-lisi", m.str("OpenID"))
        // True because the stub marks the platform authorized whenever it answered with an
        // account.
        assertTrue(ShareSDK.getPlatform(Wechat.NAME).isAuthValid)
    }

    @Test
    fun bindsAlipayWithACodeSentToTheMembersPhone() {
        val m = member("M0002", "MS038" to "", "MS005" to "")
        val activity = open(BindingAlipayActivity::class.java, fromAccounts)
        // The Alipay account goes into the field named phone. The code is requested for M0002's
        // number with purpose 8.
        activity.type(R.id.edt_binding_alipay_phone, "lisi@alipay.example")
        activity.type(R.id.edt_binding_alipay_name, "李四")
        activity.typeSentCode(R.id.tv_binding_alipay_code, R.id.edt_binding_alipay_code, "13900000002", "8")
        activity.findViewById<View>(R.id.btn_binding_alipay).performClick()
        TestServer.await { activity.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertEquals("lisi@alipay.example", m.str("MS038"))
        assertEquals("李四", m.str("MS005"))
    }

    @Test
    fun bindsABankCardWithACodeSentToTheMembersPhone() {
        val m = member("M0001", "MS009" to "", "MS010" to "")
        val activity = open(BindingBankCardActivity::class.java, fromAccounts)
        activity.type(R.id.edt_binding_bank_card_bankname, "建设银行")
        activity.type(R.id.edt_binding_bank_card_bankaccount, "6217000055556666")
        activity.type(R.id.edt_binding_bank_card_bankuser, "张三")
        // Purpose 9 here, sent to M0001's number.
        activity.typeSentCode(R.id.tv_binding_bank_card_code, R.id.edt_binding_bank_card_code, "13800000001", "9")
        activity.findViewById<View>(R.id.btn_binding_bank_card).performClick()
        TestServer.await { activity.isFinishing }
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertEquals("6217000055556666", m.str("MS009"))
        // MS010 is derived from the bank name, then 尾号 and the card's last four digits, so
        // 6217000055556666 gives 建设银行 尾号6666.
        assertEquals("建设银行 尾号6666", m.str("MS010"))
    }

    @Test
    fun unbindsWithACodeSentToTheMembersPhone() {
        val m = member("M0002", "MS009" to "6222000011112222", "MS010" to "工商银行 尾号2222")
        // Intent(fromAccounts) copies the type extra; accounttype, name and account describe the
        // bound card being removed.
        val activity = open(UnbindActivity::class.java, Intent(fromAccounts)
            .putExtra("accounttype", "BankCard").putExtra("name", "银行卡").putExtra("account", "6222000011112222"))
        // The heading is built from the name extra, 银行卡.
        assertEquals("您当前银行卡的账户如下：", activity.text(R.id.tv_unbind_accounttype))
        activity.typeSentCode(R.id.tv_unbind_code, R.id.edt_unbind_code, "13900000002", "10")
        activity.findViewById<View>(R.id.btn_unbind).performClick()
        TestServer.await { activity.isFinishing }
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast())
        assertEquals("", m.str("MS009"))
        assertEquals("", m.str("MS010"))
    }

    @Test
    fun openedFromAnotherScreenTheCodeStillGoesToTheMembersPhone() {
        val m = member("M0002", "MS009" to "6222000011112222", "MS010" to "工商银行 尾号2222")
        // Changing the type extra to WithdrawActivity must not change where the code goes; it is
        // still issued for M0002's number.
        val activity = open(UnbindActivity::class.java, Intent().putExtra("type", "WithdrawActivity")
            .putExtra("accounttype", "BankCard").putExtra("name", "银行卡").putExtra("account", "6222000011112222"))
        activity.typeSentCode(R.id.tv_unbind_code, R.id.edt_unbind_code, "13900000002", "10")
        activity.findViewById<View>(R.id.btn_unbind).performClick()
        TestServer.await { activity.isFinishing }
        assertEquals("", m.str("MS009"))

        // The binding screens are taken only as far as requesting and typing the code; nothing is
        // submitted.
        val bind = open(BindingBankCardActivity::class.java, Intent().putExtra("type", "WithdrawActivity"))
        bind.typeSentCode(R.id.tv_binding_bank_card_code, R.id.edt_binding_bank_card_code, "13900000002", "9")
        open(BindingAlipayActivity::class.java, Intent().putExtra("type", "WithdrawActivity"))
            .typeSentCode(R.id.tv_binding_alipay_code, R.id.edt_binding_alipay_code, "13900000002", "8")
    }

    @Test
    fun withNoPhoneBoundTheCodeButtonOpensPhoneBindingAndBindingIsRefused() {
        // With MS008 empty, the code button opens BindingPhoneActivity instead of requesting a
        // code.
        val m = member("M0003", "MS008" to "", "MS038" to "")
        val activity = open(BindingAlipayActivity::class.java, fromAccounts)
        TestServer.await { shadowOf(activity.findViewById<View>(R.id.tv_binding_alipay_code)).onClickListener != null }
        activity.findViewById<View>(R.id.tv_binding_alipay_code).performClick()
        assertEquals(BindingPhoneActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.type(R.id.edt_binding_alipay_phone, "wangwu@alipay.example")
        activity.type(R.id.edt_binding_alipay_name, "王五")
        // A code is typed by hand, since none can be requested. Submitting still fails with the
        // bind-phone toast, and MS038 stays empty.
        activity.type(R.id.edt_binding_alipay_code, "1234")
        activity.findViewById<View>(R.id.btn_binding_alipay).performClick()
        TestServer.await { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请先绑定手机号", ShadowToast.getTextOfLatestToast())
        assertEquals("", m.str("MS038"))
    }
}
