// Stand-in for the bottom sheet library's BaseViewTransformer (com.flipboard.bottomsheet): dims the content as the sheet rises.
package com.flipboard.bottomsheet

import android.view.View

abstract class BaseViewTransformer : ViewTransformer {
    override fun getDimAlpha(totalTranslation: Float, translation: Float, progress: Float, parent: BottomSheetLayout, sheet: View?) =
        MAX_DIM_ALPHA * progress

    companion object {
        const val MAX_DIM_ALPHA = 0.7f
    }
}
