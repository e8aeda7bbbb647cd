// Stand-in for the maker's bottom sheet library (com.flipboard.bottomsheet): a sheet layout written from BoardEditor's calls.
package com.flipboard.bottomsheet

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.min

/** Shows one sheet view over its content: it peeks, is dragged up to its full height or down to close, and a tap on the dimmed content closes it. */
class BottomSheetLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun interface OnSheetDismissedListener {
        fun onDismissed(layout: BottomSheetLayout)
    }

    private val dimView = View(context).apply {
        setBackgroundColor(Color.BLACK)
        // takes every touch the sheet lets through; a tap above the sheet closes it
        setOnTouchListener { _, ev ->
            if (ev.actionMasked == MotionEvent.ACTION_UP && ev.y < height - sheetTranslation) dismissSheet()
            true
        }
    }
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val dismissedListeners = ArrayList<OnSheetDismissedListener>()
    private var transformer: ViewTransformer? = null
    private var peekTranslation = 0f
    private var expanded = false
    private var dragging = false
    private var downY = 0f
    private var downTranslation = 0f

    var sheetView: View? = null
        private set
    var sheetTranslation = 0f
        private set

    val isSheetShowing: Boolean get() = sheetView != null
    val maxSheetTranslation: Float get() = min(height.toFloat(), (sheetView?.height ?: 0).toFloat())
    private val peek: Float get() = min(if (peekTranslation > 0) peekTranslation else height / 2f, maxSheetTranslation)

    fun setPeekSheetTranslation(translation: Float) {
        peekTranslation = translation
    }

    fun addOnSheetDismissedListener(listener: OnSheetDismissedListener) {
        dismissedListeners.add(listener)
    }

    fun removeOnSheetDismissedListener(listener: OnSheetDismissedListener) {
        dismissedListeners.remove(listener)
    }

    @JvmOverloads
    fun showWithSheetView(sheet: View, viewTransformer: ViewTransformer? = null) {
        dismissSheet()
        transformer = viewTransformer
        sheetView = sheet
        expanded = false
        addView(dimView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(sheet, LayoutParams(LayoutParams.MATCH_PARENT, sheet.layoutParams?.height ?: LayoutParams.WRAP_CONTENT, Gravity.TOP))
        sheet.translationY = height.toFloat()
        if (height > 0 && sheet.height > 0) settle() else requestLayout()
    }

    fun expandSheet() {
        expanded = true
        settle()
    }

    fun peekSheet() {
        expanded = false
        settle()
    }

    /**
     * Removes the sheet and calls the listeners at once, whereas the library first slides the
     * sheet down and only then removes it.
     */
    fun dismissSheet() {
        val sheet = sheetView ?: return
        sheetView = null
        transformer = null
        dragging = false
        sheetTranslation = 0f
        removeView(sheet)
        removeView(dimView)
        for (listener in ArrayList(dismissedListeners)) listener.onDismissed(this)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (sheetView != null && !dragging) settle()
    }

    /**
     * Puts the sheet straight at its peek or full height, whereas the library animates expand and
     * peek moves.
     */
    private fun settle() = setTranslation(if (expanded) maxSheetTranslation else peek)

    private fun setTranslation(translation: Float) {
        val sheet = sheetView ?: return
        sheetTranslation = translation
        sheet.translationY = height - translation
        val max = maxSheetTranslation
        val progress = if (max > 0) translation / max else 0f
        val t = transformer
        dimView.alpha = t?.getDimAlpha(translation, translation - peek, progress, this, sheet) ?: BaseViewTransformer.MAX_DIM_ALPHA * progress
        t?.transformView(translation, translation - peek, progress, this, sheet)
    }

    private fun onSheet(ev: MotionEvent) = sheetView != null && ev.y >= height - sheetTranslation

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!onSheet(ev) && !dragging) return super.onInterceptTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                downTranslation = sheetTranslation
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.y - downY) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!dragging) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> setTranslation((downTranslation + downY - ev.y).coerceIn(0f, maxSheetTranslation))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                when {
                    sheetTranslation < peek / 2 -> dismissSheet()
                    sheetTranslation > (peek + maxSheetTranslation) / 2 -> expandSheet()
                    else -> peekSheet()
                }
            }
        }
        return true
    }
}
