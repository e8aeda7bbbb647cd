/*
 * ViewPager that leaves a horizontal drag to the pager when the touched child is a
 * HorizontalScrollable with scrolling turned off, and that treats an IllegalArgumentException
 * thrown during touch interception as no interception.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import flipboard.app.widget.HorizontalScrollable;

public class FLViewPager extends ViewPager {

    public FLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLViewPager(Context context) {
        super(context);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Reporting the view as unable to scroll lets the pager take the drag itself. ViewPager's
        // own canScroll walks child views through this method, so the check applies at each
        // nesting level.
        if (v instanceof HorizontalScrollable && !((HorizontalScrollable) v).isScrollEnabled()) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
}
