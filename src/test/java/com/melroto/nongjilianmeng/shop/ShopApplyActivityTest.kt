/*
 * Tests ShopApplyActivity's Add and Edit modes against the store's shopApplications and uploaded
 * files. open logs the member in and starts the screen with its type extra. pick answers the image
 * picker with a PNG copied into the app's files and returns the bytes the store holds under the
 * new path. fillAllButImages completes the region, shop name and address. Submitting sends the
 * application and finishes the screen, unless a required image is missing.
 */
package com.melroto.nongjilianmeng.shop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.home.activity.pickRegion
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ShopApplyActivityTest {
    private val store = TestServer.server.store()

    /** A 4x4 PNG in the app's files, as the system picker would hand it back. */
    private val photo = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGPQm+sGRwzEcQC6YxERsAjMHgAAAABJRU5ErkJggg==")

    private fun open(memberNo: String, type: String): ShopApplyActivity {
        TestServer.loginAs(memberNo)
        return Robolectric.buildActivity(ShopApplyActivity::class.java, Intent().putExtra("type", type)).setup().get()
    }

    private fun application(memberNo: String): JsonObject? = store.shopApplications.find { it.get("MemberNo").asString == memberNo }

    /** Taps the image, picks the photo in the system picker, and waits for its upload; returns the stored file. */
    private fun ShopApplyActivity.pick(image: Int, uploaded: () -> String): ByteArray {
        // The path before the tap; the await below ends once the activity holds a different one,
        // that is, once the upload has finished.
        val before = uploaded()
        findViewById<View>(image).performClick()
        val picker = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // The file name includes the view id, so the logo and licence picks write separate files.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "pick-$image.png").apply { writeBytes(photo) }
        shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        TestServer.await { uploaded() != before }
        // Throws NullPointerException if the store holds no file under that path.
        return store.files[uploaded()]!!
    }

    private fun ShopApplyActivity.fillAllButImages() {
        pickRegion(findViewById(R.id.tv_shop_apply_ProvName), "浙江省", "杭州市", "西湖区")
        findViewById<EditText>(R.id.tv_shop_apply_ShopName).setText("赵六农家店")
        findViewById<EditText>(R.id.tv_shop_apply_Address).setText("文三路30号")
    }

    @Test
    fun addsAnApplicationWithUploadedLogoAndLicence() {
        // Drops any earlier M0004 application, so Add starts fresh and application() finds only
        // the new one.
        store.shopApplications.removeIf { it.get("MemberNo").asString == "M0004" }
        val apply = open("M0004", "Add")
        // Member number, contact and mobile are filled in from M0004 before anything is typed.
        assertEquals(listOf("M0004", "赵六", "13700000004"), listOf(R.id.tv_shop_apply_ms001, R.id.tv_shop_apply_Contact,
            R.id.tv_shop_apply_Mobile).map { apply.findViewById<TextView>(it).text.toString() })
        assertArrayEquals(photo, apply.pick(R.id.img_shop_apply_LogoUrl) { apply.logoUrl })
        assertArrayEquals(photo, apply.pick(R.id.img_shop_apply_LicensePhoto) { apply.licensePhoto })
        apply.fillAllButImages()
        assertEquals("浙江省杭州市西湖区", apply.findViewById<TextView>(R.id.tv_shop_apply_ProvName).text.toString())
        apply.findViewById<View>(R.id.tv_shop_apply_bug).performClick()
        TestServer.await { apply.isFinishing }
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())

        val saved = application("M0004")!!
        // The picked district is stored as TownCode 330106 and Status starts at N; the image paths
        // are the ones the activity holds.
        assertEquals(listOf("赵六农家店", "330106", "文三路30号", "N", apply.logoUrl, apply.licensePhoto),
            listOf("ShopName", "TownCode", "Address", "Status", "LogoUrl", "LicensePhoto").map { saved.get(it).asString })
        // The logo upload lands under Common/ and the licence under LicencePhoto/.
        assertEquals(true, apply.logoUrl.startsWith("Common/") && apply.licensePhoto.startsWith("LicencePhoto/"))
    }

    @Test
    fun editShowsTheRefusalAndResubmits() {
        val record = application("M0002")!!
        // Status V with a reason makes Edit show 未通过 followed by the reason.
        record.addProperty("Status", "V")
        record.addProperty("NopassReason", "营业执照不清晰")
        val edit = open("M0002", "Edit")
        TestServer.await { edit.findViewById<TextView>(R.id.tv_shop_apply_NopassReason).text.isNotEmpty() }
        assertEquals(listOf("未通过营业执照不清晰", "李四农家店", "浙江省杭州市滨江区", "江南大道20号"),
            listOf(R.id.tv_shop_apply_NopassReason, R.id.tv_shop_apply_ShopName, R.id.tv_shop_apply_ProvName,
                R.id.tv_shop_apply_Address).map { edit.findViewById<TextView>(it).text.toString() })

        edit.pick(R.id.img_shop_apply_LicensePhoto) { edit.licensePhoto }
        edit.findViewById<View>(R.id.tv_shop_apply_bug).performClick()
        TestServer.await { edit.isFinishing }
        // Resubmitting sets Status back to N, empties NopassReason and stores the new licence
        // path.
        assertEquals(listOf("N", "", edit.licensePhoto), listOf("Status", "NopassReason", "LicensePhoto").map { record.get(it).asString })
    }

    @Test
    fun anApplicationMissingItsLicenceIsRefused() {
        store.shopApplications.removeIf { it.get("MemberNo").asString == "M0004" }
        val apply = open("M0004", "Add")
        apply.pick(R.id.img_shop_apply_LogoUrl) { apply.logoUrl }
        apply.fillAllButImages()
        apply.findViewById<View>(R.id.tv_shop_apply_bug).performClick()
        // Read right after the click with no wait, so the refusal comes before any request, and no
        // M0004 application is stored.
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast())
        assertFalse(apply.isFinishing)
        assertEquals(null, application("M0004"))
    }
}
