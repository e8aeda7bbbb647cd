// Stand-in for the bottom sheet library's ViewTransformer (com.flipboard.bottomsheet): moves views with the sheet.
package com.flipboard.bottomsheet

import android.view.View

interface ViewTransformer {
    /** totalTranslation: how far the sheet is up; translation: how far above its peek; progress: 0 hidden .. 1 fully up. */
    fun transformView(totalTranslation: Float, translation: Float, progress: Float, parent: BottomSheetLayout, sheet: View?)

    fun getDimAlpha(totalTranslation: Float, translation: Float, progress: Float, parent: BottomSheetLayout, sheet: View?): Float
}
