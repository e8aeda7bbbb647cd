package flipboard.gui.section

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import core.app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.FollowButton
import flipboard.gui.board.showSectionBottomSheet
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent.MethodEventData

/**
 * Hosts a [SectionViewFragment] for the section id and nav_from of its intent, under a bar with the
 * section's follow button and, on a board of the user's, a button that opens the board's sheet.
 */
class SectionActivity : FlipboardActivity() {
    private lateinit var followButton: FollowButton
    private lateinit var boardButton: TextView

    override fun getScreenName() = "section"

    override fun onCreate(savedInstanceState: Bundle?) {
        setBottomSheetEnabled(true)
        super.onCreate(savedInstanceState)
        navigationEnabled = false
        followButton = FollowButton(this)
        boardButton = TextView(this).apply { setText(R.string.section_board_button); visibility = View.GONE }
        val bar = LinearLayout(this).apply { gravity = Gravity.END; addView(boardButton); addView(followButton) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(FrameLayout(this@SectionActivity).apply { id = R.id.fragment_container }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        if (savedInstanceState == null) {
            val fragment = SectionViewFragment.newInstance(intent.getStringExtra("sid")!!,
                    intent.getStringExtra("nav_from") ?: "unknown", null, null, true, false)
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).commit()
        }
    }

    /** Binds the bar to the section once the fragment's presenter has it. */
    fun showSection(section: Section) {
        followButton.setRequireAccount(section.isLoginRequired())
        followButton.setSection(section)
        boardButton.visibility = if (section.isUsersBoard()) View.VISIBLE else View.GONE
        boardButton.setOnClickListener { showSectionBottomSheet(this, section, MethodEventData.unknown, screenName) }
    }
}
