package flipboard.gui.section

import android.content.Context
import flipboard.gui.FLMediaView
import flipboard.reader.R
import flipboard.util.ImageLoader

object SectionAvatarHelper {
    /** Sizes [view] to [size] px and loads [icon] round into it; [placeholder] (0: the default avatar) shows meanwhile or without an icon. */
    @JvmStatic
    fun loadAvatar(context: Context, name: String?, icon: String?, view: FLMediaView, size: Int, placeholder: Int) {
        view.layoutParams?.let {
            it.width = size
            it.height = size
        }
        view.contentDescription = name
        ImageLoader.with(context).circleCrop().placeholder(if (placeholder != 0) placeholder else R.drawable.avatar_default).load(icon).into(view)
    }
}
