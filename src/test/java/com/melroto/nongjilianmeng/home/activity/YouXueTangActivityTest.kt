/*
 * Tests the course hall: a category grid on top and a paged course list below. Each test instance
 * builds the activity in a field initializer, after init has touched TestServer.server. Helpers
 * read rows, wait for a row count, and swipe the list up with real touch events. The first test
 * checks category selection, row texts, price colors, paging to the end, refresh and switching
 * category. The second checks that video, audio and article courses open VideoDetailsActivity,
 * PlayActivity and WebViewActivity with their extras.
 */
package com.melroto.nongjilianmeng.home.activity

import android.os.Looper
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melroto.nongjilianmeng.R
import com.melroto.nongjilianmeng.model.CourseListBean
import com.melroto.nongjilianmeng.common.BaseAdapter
import com.melroto.nongjilianmeng.TestServer
import com.melroto.nongjilianmeng.farm.activity.WebViewActivity
import com.melroto.nongjilianmeng.home.adapter.YouXueTangAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class YouXueTangActivityTest {
    /**
     * Kotlin runs init blocks and property initializers in source order, so this runs before the
     * activity field below is built.
     */
    init {
        TestServer.server
    }

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh activity.
     */
    private val activity = Robolectric.buildActivity(YouXueTangActivity::class.java).setup().get()
    private val list: RecyclerView = activity.findViewById(R.id.rv_you_xue_tang_item)

    /**
     * Shadows the package-level row(rv, i) and skips its measure and layout, using the list as
     * setup laid it out.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Waits until the course list holds [count] rows. */
    private fun awaitRows(count: Int) {
        TestServer.await { list.adapter?.itemCount == count }
        // If the wait ended without reaching the count, the assert reports the count that was
        // actually there.
        assertEquals(count, list.adapter!!.itemCount)
    }

    /** A finger swiping the list up to its end. */
    private fun swipeUp() {
        // Every event shares downTime t, and eventTime advances 10 ms per move.
        val t = SystemClock.uptimeMillis()
        val x = list.width / 2f
        // The finger starts at 90% of the list's height and ends at y = 10.
        val from = list.height * 0.9f
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0))
        for (i in 1..10) {
            // from - (from - 10) * i / 10 moves from just below from at i = 1 to exactly 10 at i =
            // 10.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from - (from - 10) * i / 10, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 10f, 0))
        // Idles the main looper for 30 × 100 ms = 3 s, so the fling and any load it triggers can
        // finish.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
    }

    @Test
    fun hallShowsCategoriesAndPagesTheSelectedOnesCourses() {
        // Page 1 holds 10 courses.
        awaitRows(10)
        val categories = activity.findViewById<RecyclerView>(R.id.rv_you_xue_tang).adapter as YouXueTangAdapter
        assertEquals(listOf("精彩视频", "精彩音频", "农技文章"), categories.items.map { it.course })
        // The first category is selected when the screen opens.
        assertEquals(listOf(true, false, false), categories.items.map { it.isSelected })
        assertEquals("水稻育秧技术", text(row(0), R.id.tv_item_you_xue_tang_item_title))
        assertEquals("120人已观看", text(row(0), R.id.tv_item_you_xue_tang_item_browseqty))
        assertEquals("2021-03-20", text(row(0), R.id.tv_item_you_xue_tang_item_displaydate))
        val free = row(0).findViewById<TextView>(R.id.tv_item_you_xue_tang_item_price)
        assertEquals("免费", free.text.toString())
        // Free and paid prices use two different color resources, compared after resolving them to
        // colors.
        assertEquals(ContextCompat.getColor(activity, 2131099777), free.currentTextColor)
        val paid = row(1).findViewById<TextView>(R.id.tv_item_you_xue_tang_item_price)
        assertEquals("￥9.9", paid.text.toString())
        assertEquals(ContextCompat.getColor(activity, 2131099825), paid.currentTextColor)

        // Scrolling to the end loads page 2 (the 11th course), then there is no more.
        swipeUp()
        awaitRows(11)
        swipeUp()
        TestServer.await { ShadowToast.getTextOfLatestToast() == "没有更多数据" }
        assertEquals(11, list.adapter!!.itemCount)

        // Pull to refresh (the gesture's end: its animation never ends without drawing) reloads page 1.
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.refresh_you_xue_tang_item)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        awaitRows(10)

        // Another category shows its own courses, labelled by their type.
        activity.findViewById<RecyclerView>(R.id.rv_you_xue_tang).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        awaitRows(2)
        assertEquals(listOf(false, true, false), categories.items.map { it.isSelected })
        assertEquals("乡村振兴政策解读", text(row(0), R.id.tv_item_you_xue_tang_item_title))
        assertEquals("56人已收听", text(row(0), R.id.tv_item_you_xue_tang_item_browseqty))
    }

    @Test
    fun eachCourseTypeOpensItsScreen() {
        awaitRows(10)
        row(0).performClick()
        // A video course passes sysid, title and url to VideoDetailsActivity, the same extras
        // VideoDetailsActivityTest opens it with.
        val video = shadowOf(activity).nextStartedActivity
        assertEquals(VideoDetailsActivity::class.java.name, video.component!!.className)
        assertEquals("101", video.getStringExtra("sysid"))
        assertEquals("水稻育秧技术", video.getStringExtra("title"))
        assertEquals("course/video.png", video.getStringExtra("url"))

        val grid = activity.findViewById<RecyclerView>(R.id.rv_you_xue_tang)
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        awaitRows(2)
        // Row 1 of category 1 is the audio course with sysid 202.
        row(1).performClick()
        val audio = shadowOf(activity).nextStartedActivity
        assertEquals(PlayActivity::class.java.name, audio.component!!.className)
        assertEquals("202", audio.getStringExtra("sysid"))
        // The audio course screen shows its layout (it reads no extras).
        val play = Robolectric.buildActivity(PlayActivity::class.java, audio).setup().get()
        assertFalse(play.isFinishing)
        assertEquals("音频课程", (play.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)

        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Waits for course 301 itself rather than a row count.
        TestServer.await { (list.adapter as BaseAdapter<*>).items.any { (it as CourseListBean).sysid == 301 } }
        row(0).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // An article opens WebViewActivity with type YouXueTang, its title and its sysid.
        assertEquals("YouXueTang", page.getStringExtra("type"))
        assertEquals("春耕备耕十问", page.getStringExtra("title"))
        assertEquals("301", page.getStringExtra("sysid"))
    }
}
