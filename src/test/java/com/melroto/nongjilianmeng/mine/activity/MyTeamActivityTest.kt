/*
 * Drives the team screens of the member area under Robolectric against the shared TestServer
 * store. Each test logs a member in, builds and sets up an activity, and waits for views the
 * server fills before asserting. The links on MyTeamActivity are checked by reading the intents
 * they start. Those intents' extras are then used to build MyGroupActivity or
 * CorrectReferrerActivity directly. The store is shared, so a flag set on a member stays set for
 * later tests, and applications the screens send can be read back from it. Login must come before
 * an activity is built.
 */
package com.melroto.nongjilianmeng.mine.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.home.activity.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyTeamActivityTest {
    private val store = TestServer.server.store()

    /**
     * Sets the member's isallowcorrect flag in the store before logging in, so the team screen
     * built afterwards sees that flag: with false the correct-referrer entry stays gone, and with
     * true it is shown.
     */
    private fun login(memberNo: String, allowCorrect: Boolean) {
        store.member(memberNo).info.addProperty("isallowcorrect", allowCorrect)
        TestServer.loginAs(memberNo)
    }

    /**
     * Reads a TextView's text under any view; it is used on decor views and on recycler rows
     * alike.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The rows' (first, second) texts once the list holds [count] rows. */
    private fun rows(rv: RecyclerView, count: Int, first: Int, second: Int): List<Pair<String, String>> {
        // Waiting for the exact item count keeps rows from being read while the adapter still
        // holds an earlier or partial list; rows 0 until count are then read through row.
        TestServer.await { rv.adapter!!.itemCount == count }
        return (0 until count).map { row(rv, it).run { text(first) to text(second) } }
    }

    @Test
    fun showsTheReferrerAndEachGradeOpensItsGroup() {
        login("M0002", false)
        val team = Robolectric.buildActivity(MyTeamActivity::class.java).setup().get()
        // The referrer name comes from the server, so its arrival marks the page as loaded before
        // the other views are checked.
        TestServer.await { team.window.decorView.text(R.id.tv_my_team_name) == "张三" }
        assertEquals("【会员】", team.window.decorView.text(R.id.tv_my_team_parenttype))
        assertEquals(View.GONE, team.findViewById<View>(R.id.tv_my_team_correct).visibility)

        // Each click starts an activity whose title and type extras are collected;
        // nextStartedActivity removes that intent from the queue, so the pairs come out in click
        // order and none is read twice.
        val opened = listOf(R.id.tv_my_team_type1, R.id.tv_my_team_type3, R.id.tv_my_team_type6).map {
            team.findViewById<View>(it).performClick()
            shadowOf(team).nextStartedActivity.run { getStringExtra("title") to getStringExtra("type") }
        }
        assertEquals(listOf("直推会员" to "10", "银牌会员" to "M002", "VIP会员" to "M004"), opened)

        // The group screens are built from hand-made intents carrying the same title and type
        // extras the team screen sends, this time for M0001.
        TestServer.loginAs("M0001")
        val group = Robolectric.buildActivity(MyGroupActivity::class.java,
            Intent().putExtra("title", "VIP会员").putExtra("type", "M004")).setup().get()
        assertEquals("VIP会员", group.window.decorView.text(R.id.tv_head_title))
        assertEquals(listOf("李四" to "13900000002", "赵六" to "13700000004"),
            rows(group.findViewById(R.id.rv_my_group), 2, R.id.tv_item_my_group_name, R.id.tv_item_my_group_phone))

        val direct = Robolectric.buildActivity(MyGroupActivity::class.java,
            Intent().putExtra("title", "直推会员").putExtra("type", "10")).setup().get()
        assertEquals(listOf("李四" to "13900000002", "王五" to "暂未绑定"),
            rows(direct.findViewById(R.id.rv_my_group), 2, R.id.tv_item_my_group_name, R.id.tv_item_my_group_phone))

        // Nobody of the grade: the server answers no page, and the list shows its empty view.
        val silver = Robolectric.buildActivity(MyGroupActivity::class.java,
            Intent().putExtra("title", "银牌会员").putExtra("type", "M002")).setup().get()
        // The empty-view image turns visible only once the answer arrives, so it is the thing to
        // wait for; the adapter must then hold no rows.
        TestServer.await { silver.findViewById<View>(R.id.img_my_group).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, silver.findViewById<View>(R.id.img_my_group).visibility)
        assertEquals(0, silver.findViewById<RecyclerView>(R.id.rv_my_group).adapter!!.itemCount)
    }

    @Test
    fun correctsTheReferrerOnceWhileAllowed() {
        // With isallowcorrect set to true the correct entry becomes visible after loading; the
        // intent its click starts is reused for every attempt below.
        login("M0003", true)
        val team = Robolectric.buildActivity(MyTeamActivity::class.java).setup().get()
        TestServer.await { team.findViewById<View>(R.id.tv_my_team_correct).visibility == View.VISIBLE }
        team.findViewById<View>(R.id.tv_my_team_correct).performClick()
        val intent = shadowOf(team).nextStartedActivity
        assertEquals(CorrectReferrerActivity::class.java.name, intent.component!!.className)

        // Each call builds a fresh CorrectReferrerActivity from the same intent, checks the
        // referrer it shows, types the reason and the new referrer's phone number, and submits. It
        // then waits until the screen finishes or a toast appears, whichever outcome comes.
        val apply = { reason: String ->
            val correct = Robolectric.buildActivity(CorrectReferrerActivity::class.java, intent).setup().get()
            assertEquals("推荐人：张三", correct.window.decorView.text(R.id.tv_correct_referrer_name))
            assertEquals("推荐人ID：M0001", correct.window.decorView.text(R.id.tv_correct_referrer_id))
            correct.findViewById<EditText>(R.id.tv_correct_referrer_applyreason).setText(reason)
            correct.findViewById<EditText>(R.id.tv_correct_referrer_newparentvalue).setText("13900000002")
            correct.findViewById<View>(R.id.btn_correct_referrer).performClick()
            TestServer.await { correct.isFinishing || ShadowToast.getTextOfLatestToast() != null }
            correct
        }
        assertFalse(apply("").isFinishing)
        assertEquals("请填写申请原因", ShadowToast.getTextOfLatestToast())

        // The toast is reset before each attempt because the wait inside apply ends as soon as any
        // toast exists; a leftover toast would end it before this attempt's answer.
        ShadowToast.reset()
        assertEquals(true, apply("推荐人填错了").isFinishing)
        assertEquals("申请中", ShadowToast.getTextOfLatestToast())
        // The typed phone number reaches the store as the member number it belongs to, M0002,
        // while oldparentid is the referrer the screen showed.
        val sent = store.correctApplications.last()
        assertEquals(listOf("M0003", "M0001", "M0002"), listOf("memberno", "oldparentid", "newparentid").map { sent.get(it).asString })

        ShadowToast.reset()
        // Once an application has gone through, a further one is refused, so the screen stays open
        // and shows the refusal toast.
        assertFalse(apply("再改一次").isFinishing)
        assertEquals("当前不能纠正推荐人", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leaderboardShowsEachRankingOnItsTab() {
        TestServer.loginAs("M0001")
        val board = Robolectric.buildActivity(LeaderboardActivity::class.java).setup().get()
        val rv = board.findViewById<RecyclerView>(R.id.rv_leaderboard)
        // Joins each row's name and sum into one string so that a whole ranking compares as a
        // single list; count is the exact row total to wait for.
        val names = { count: Int ->
            rows(rv, count, R.id.tv_item_leaderboard_rolename, R.id.tv_item_leaderboard_sumdata).map { "${it.first} ${it.second}" }
        }
        assertEquals(listOf("张三 320", "李四 150", "王五 80", "赵六 20"), names(4))
        // The ranking column counts from 1, so the fourth row (index 3) shows 4.
        assertEquals("4", row(rv, 3).text(R.id.tv_item_leaderboard_ranking))

        val tabs = listOf(R.id.tv_leaderboard_payment to listOf("李四 12", "张三 9"),
            R.id.tv_leaderboard_consumption to listOf("王五 2600", "张三 1800", "赵六 300"),
            R.id.tv_leaderboard_Receipt to listOf("张三 560"))
        // The tabs are clicked in turn on the same activity, and each wait is for the new tab's
        // row count.
        for ((tab, expected) in tabs) {
            board.findViewById<View>(tab).performClick()
            assertEquals(expected, names(expected.size))
        }
        board.findViewById<View>(R.id.tv_leaderboard_completed).performClick()
        // A tab with no data empties the list and shows the empty-view image.
        TestServer.await { rv.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.img_rv_leaderboard).visibility)
    }
}
