package flipboard

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.gui.section.SectionActivity
import flipboard.gui.section.SectionNavigator
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The texts shown under [v], in layout order. */
fun texts(v: View): List<String> = when {
    !v.isShown -> emptyList()
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** Opens the section screen of [id] as the homes do, through the app's navigator. */
fun openSectionScreen(id: String): ActivityController<SectionActivity> {
    SectionNavigator.openSection(id)
    return Robolectric.buildActivity(SectionActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
}
