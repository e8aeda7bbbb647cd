package flipboard.gui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Interpolator
import android.widget.Scroller

import androidx.viewpager.widget.ViewPager

import flipboard.flip.ActivationHelper
import flipboard.gui.board.HomeCarouselAdapter
import flipboard.toolkit.ui.Activatable

/**
 * A pager whose programmatic scrolls can use a custom duration and block touch until they settle.
 */
class HomeCarouselViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs), Activatable {

    var active: Boolean = false
    private val scrollInterpolator = ScrollInterpolator.INSTANCE
    private var touchEnabled = true
    private var pendingAction: (() -> Unit)? = null
    private var delayedScroll: Runnable? = null
    private var scrollDuration = -1
    private var scrollEnabled: Boolean = true

    init {

        /*
         * Set the default scroller to our custom scroller.
         */
        try {
            // Replaces ViewPager's private mScroller by reflection. If that fails, the errors are
            // ignored and ViewPager's own durations stay in effect.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            scrollerField.set(this, CarouselScroller(context, scrollInterpolator))
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalAccessException) {
        }

        /*
         * Override the tap and swipe controls to disable scrolling during
         * automated transitions.
         */
        addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                // On idle the one-off duration is reset and touch is restored. The pending
                // callback is cleared before it runs, so a callback that starts another scroll
                // keeps its own new callback.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // this should only be applied once
                    scrollDuration = -1
                    touchEnabled = true
                    val pendingAction = pendingAction
                    this@HomeCarouselViewPager.pendingAction = null
                    pendingAction?.invoke()
                }
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // touchEnabled blocks every touch during an automated scroll.
        return touchEnabled && super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // scrollEnabled only stops paging gestures, so children still receive touches.
        return scrollEnabled && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollEnabled && super.onTouchEvent(ev)
    }

    /**
     * Child views never claim horizontal drags, so a drag always pages.
     */
    override fun canScroll(view: View, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        return false
    }

    fun setScrollEnabled(scrollEnabled: Boolean) {
        this.scrollEnabled = scrollEnabled
    }

    /**
     * Activation goes to the cover page's view when it is current, otherwise to the page at the
     * current index if one exists.
     */
    override fun onActiveChanged(active: Boolean): Boolean {
        this.active = active
        when (val adapter = adapter) {
            is HomeCarouselAdapter -> {
                val pageIndex = adapter.getCurrentPageIndex()
                if (pageIndex == adapter.getCoverPageIndex()) {
                    ActivationHelper.setActive(adapter.getCoverPage()?.getView(), active)
                } else {
                    val page = adapter.getPageAt(pageIndex)
                    if (page != null) {
                        page.setPageActive(active, true)
                    }
                }
            }
        }
        return active
    }

    /**
     * Scroll to the specified item in the ViewPager, using the specified duration if provided.
     *
     * @param item          is the index to scroll to
     * @param duration      the duration to use for the scroll, or -1 for the default
     * @param delay         if present, will delay before the scroll
     * @param callback      if present, invoked once the scroll settles or is replaced by another one
     */
    fun scrollToItem(item: Int, duration: Int, delay: Long = 0, callback: (() -> Unit)? = null) {
        // Already on the target page: the callback runs at once and touch and duration stay
        // untouched.
        if (currentItem == item) {
            callback?.invoke()
            return
        }
        scrollDuration = duration
        touchEnabled = false
        // A callback still waiting from an earlier scroll runs now, before being replaced.
        pendingAction?.invoke()
        pendingAction = callback
        // A delayed scroll still waiting is replaced too.
        removeCallbacks(delayedScroll)
        // Touch stays disabled during the delay as well, until the scroll reaches idle.
        if (delay > 0) {
            delayedScroll = Runnable { currentItem = item }
            postDelayed(delayedScroll, delay)
        } else {
            currentItem = item
        }
    }

    private inner class CarouselScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {

        /*
         * Override the startScroll methods to respect the scroll duration when
         * provided.
         */

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            // A value of -1 keeps the duration that ViewPager or Scroller would use.
            if (scrollDuration != -1) {
                super.startScroll(startX, startY, dx, dy, scrollDuration)
            } else {
                super.startScroll(startX, startY, dx, dy)
            }
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy,
                    if (scrollDuration != -1) scrollDuration else duration)
        }
    }
}
