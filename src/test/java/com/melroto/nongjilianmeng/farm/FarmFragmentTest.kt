/*
 * Opens MainActivity as M0001, switches to the farm tab and checks that its egg, hen, hen child
 * and grade fields show the member's values. The expected egg and hen counts are read back from
 * BackendServer after loading rather than fixed, since other tests may change them.
 */
package com.melroto.nongjilianmeng.farm

import android.view.View
import android.widget.TextView
import com.melroto.nongjilianmeng.MainActivity
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FarmFragmentTest {
    @Test
    fun theFarmTabShowsTheMembersHensAndEggs() {
        TestServer.loginAs("M0001")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tapping the farm tab starts the farm requests; the egg field fills only once they
        // answer.
        activity.findViewById<View>(R.id.lin_main_farm).performClick()
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        TestServer.await { text(R.id.tv_farm_egg).isNotEmpty() }
        val member = TestServer.server.store().member("M0001") // an egg draw may have credited a hen
        assertEquals(listOf(member.str("egg"), member.str("hen"), "2", "一级母鸡"),
            listOf(R.id.tv_farm_egg, R.id.tv_farm_hen, R.id.tv_farm_henchild, R.id.tv_farm_HenGradeName).map(text))
    }
}
