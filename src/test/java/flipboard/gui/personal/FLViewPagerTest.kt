/*
 * Checks how FLViewPager treats a child that implements HorizontalScrollable: page 0 is such a
 * strip and page 1 is a plain view. Each swipe drags leftward across the pager, and the strip's
 * scroll state decides whether the pager turns the page.
 */
package flipboard.gui.personal

import android.os.SystemClock
import android.view.*
import androidx.viewpager.widget.PagerAdapter
import flipboard.app.widget.HorizontalScrollable
import flipboard.gui.dialog.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FLViewPagerTest {
    private val act = host().get()
    private var scroll: Boolean? = true
    private val strip = object : View(act), HorizontalScrollable {
        // A null state makes isScrollEnabled throw, to check that the pager withstands the
        // exception.
        override fun isScrollEnabled() = scroll ?: throw IllegalArgumentException("pointerIndex out of range")
        override fun canScrollHorizontally(direction: Int) = true
    }.apply { isClickable = true }
    private val pager = FLViewPager(act).apply {
        adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(v: View, o: Any) = v === o
            override fun instantiateItem(c: ViewGroup, p: Int) = (if (p == 0) strip else View(act)).also { c.addView(it) }
            override fun destroyItem(c: ViewGroup, p: Int, o: Any) = c.removeView(o as View)
        }
    }

    /**
     * Sends one down, four moves and one up from x 290 to x 10 at y 100, 10 ms apart, and returns
     * the page shown afterwards.
     */
    private fun swipe(): Int {
        val t = SystemClock.uptimeMillis()
        for ((i, x) in listOf(290, 280, 200, 120, 40, 10).withIndex())
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, if (i == 0) 0 else if (i == 5) 1 else 2, x.toFloat(), 100f, 0))
        return pager.currentItem
    }

    @Test
    fun pagerPagesOverAStripOnlyWithItsScrollingOffAndSwallowsBadArguments() {
        act.setContentView(pager); idle()
        // While the strip scrolls it keeps the gesture, so the pager stays on page 0.
        assertEquals(0, swipe())
        scroll = null
        // The exception is absorbed, and the pager still does not turn the page.
        assertEquals(0, swipe())
        scroll = false
        // With scrolling off the pager takes the swipe and moves to page 1.
        assertEquals(1, swipe())
    }
}
