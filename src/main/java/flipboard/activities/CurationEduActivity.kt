/*
 * First-launch onboarding that steps a ViewPager through one page per CurationStep with a progress
 * bar, then sends the user through login and applies the topics chosen earlier. The next button
 * advances pages. On the last page it logs an exit event with foreground time and starts
 * AccountLoginActivity; on a successful result it runs completeCuration before restarting
 * LaunchActivity in a fresh task. startTime, pausedAt and pausedTotal together measure time spent
 * excluding pauses. page mirrors the pager's selected page for the back and next buttons.
 */
package flipboard.activities

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.viewpager.widget.ViewPager
import core.platform.settings.store.Preferences
import core.res.R
import core.onboarding.store.TopicStore
import flipboard.toolbox.rx.ResultCallback
import flipboard.gui.FLProgressBar
import flipboard.gui.ViewBinder as ViewDelegates
import flipboard.io.SectionFeedLoader
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionSaver
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.CurationStatusUtil
import flipboard.util.FirstLaunchHelper
import flipboard.util.LaunchLogger

class CurationEduActivity : FlipboardActivity() {
    private val viewPager: ViewPager by ViewDelegates.bind(this, R.id.curation_edu_pager)

    private var startTime = 0L
    /**
     * Time of the last onPause. It stays 0 until the first pause, so the first onResume adds
     * nothing.
     */
    private var pausedAt = 0L
    private var pausedTotal = 0L
    /**
     * Kept in sync by onPageSelected; back and next move relative to it.
     */
    private var page: Int = 0
    private val progressBar: FLProgressBar by ViewDelegates.bind(this, R.id.curation_edu_progress)

    /**
     * Back walks to the previous page and leaves the activity only from the first page.
     */
    override fun onBackPressed() {
        if (page > 0) {
            viewPager.currentItem = page - 1
        } else {
            super.onBackPressed()
        }
    }

    private fun startLaunchActivity() {
        val intent: Intent = LaunchActivity.createIntent(this, "firstlaunch")
        // CLEAR_TASK with NEW_TASK removes this activity and everything under it, so Back from
        // LaunchActivity cannot return to onboarding.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationEnabled = false
        setContentView(R.layout.curation_edu)
        viewPager.apply {
            adapter = CurationEduPagerAdapter()
            currentItem = page
            updateProgress(page.toFloat())

            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // The fractional position makes the bar move smoothly during a swipe.
                    updateProgress(position + positionOffset)
                }

                override fun onPageSelected(position: Int) {
                    page = position
                    updateProgress(position.toFloat())
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        }

        findViewById<View>(R.id.curation_edu_next).setOnClickListener {
            if (page < CurationStep.values().size - 1) {
                viewPager.currentItem = page + 1
            } else {

                val usageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                usageEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.curation_edu)
                usageEvent.set(UsageEvent.CommonEventData.nav_from, "firstlaunch")
                // Foreground time in ms. For example, starting at 1000, pausing from 5000 to 8000
                // and tapping at 12000 gives 12000 - 1000 - 3000 = 8000.
                usageEvent.set(UsageEvent.CommonEventData.time_spent, SystemClock.elapsedRealtime() - startTime - pausedTotal)
                usageEvent.set(UsageEvent.CommonEventData.success, 1)
                usageEvent.submit()

                AccountLoginActivity.launch(
                    activity = this,
                    navFrom = "firstlaunch",
                    isFromCurationEducation = true,
                    allowSkip = true,
                    forceLogin = false,
                    requestCode = REQUEST_CODE,
                    callback = { loginResult ->
                        if (loginResult.success) {
                            // Curation is applied before the restart; a skipped login still clears
                            // the stored topics.
                            completeCuration(loginResult.skipped)
                            startLaunchActivity()
                        }
                    }
                )
            }
        }

        // Curation Sections Education Onboarding Enter Event
        val onboardingEnterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
        onboardingEnterEvent.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.curation_edu)
        onboardingEnterEvent.set(UsageEvent.CommonEventData.nav_from, "firstlaunch")
        onboardingEnterEvent.submit()
        startTime = SystemClock.elapsedRealtime()
    }

    override fun onPause() {
        super.onPause()
        pausedAt = SystemClock.elapsedRealtime()
    }

    override fun onResume() {
        super.onResume()
        if (pausedAt > 0) {
            pausedTotal += SystemClock.elapsedRealtime() - pausedAt
        }
    }

    private fun updateProgress(page: Float) {
        // page is 0-based, so the last page reads 100. With four steps, position 1 halfway to 2
        // gives 2.5 * 100 / 4 = 62.5.
        progressBar.progress = (page + 1) * 100 / CurationStep.values().size
    }

    override fun getScreenName(): String {
        return "curation_edu"
    }

    private fun completeCuration(skip: Boolean) {
        if (!skip) {
            Preferences.setEnabled(true)
            Preferences.flush()
            FirstLaunchHelper.markCompleted()
            // The first MAX_RECOMMENDED sections, whose feeds are loaded right away for logged-out
            // users.
            val recommendedSections = ArrayList<Section>()
            val topics = TopicStore.selectedTopics ?: emptyMap()
            // With no topics this is -1 and the loop does nothing. With 7 topics, sections 0 to 4
            // are recommended, all 7 are added, and only index 6 passes true as addSection's third
            // argument.
            val lastIndex = topics.size - 1
            val sections = topics.map { Section(it.value) }
            for ((index, section) in sections.withIndex()) {
                if (index < MAX_RECOMMENDED) {
                    recommendedSections.add(section)
                }
                FlipboardManager.instance.user.addSection(section, true, index == lastIndex, "firstlaunch", null, null)
            }
            TopicStore.curationCompleted = true
            // Logged-in users who already have sections get CurationStatusUtil.update(0) instead
            // of a launch log; logged-out users get a launch log and their recommended feeds
            // loaded.
            if (FlipboardManager.instance.user.isLoggedIn()) {
                if (FlipboardManager.instance.user.hasNoSections()) {
                    LaunchLogger.logLaunch("firstlaunch")
                } else {
                    CurationStatusUtil.update(0)
                }
            } else {
                LaunchLogger.logLaunch("firstlaunch")
                if (recommendedSections.isNotEmpty()) {
                    SectionFeedLoader.load(recommendedSections, "firstlaunch").subscribe(ResultCallback())
                }
            }
            val coverStories = FlipboardManager.instance.user.coverStories
            SectionSaver.save(coverStories, true, sections = sections)
        }

        // Removing the recorded list of topics
        TopicStore.selectedTopics = null
        FlipboardManager.instance.saveUserState()
    }

    companion object {
        private const val REQUEST_CODE = 1337
        private const val MAX_RECOMMENDED = 5
    }
}
