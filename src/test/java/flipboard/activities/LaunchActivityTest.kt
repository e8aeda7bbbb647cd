/*
 * Robolectric tests that start LaunchActivity and check, by class name, which screen it starts
 * next: onboarding on a first launch, the phone home once FirstLaunchHelper.markCompleted() has
 * run, and the tablet home under a tablet screen configuration.
 */
package flipboard.activities

import android.content.Intent
import flipboard.gui.board.HomeCarouselActivity
import flipboard.home.TabletTocActivity
import flipboard.util.FirstLaunchHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    private fun launch(): Intent {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Robolectric records the activities started during setup; if none was started this yields
        // null, and the callers' component!! then throws.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun firstLaunchOpensOnboardingWithItsPager() {
        val next = launch()
        assertEquals(CurationEduActivity::class.java.name, next.component!!.className)
        // The onboarding screen is built from the captured intent, and each findViewById!! fails
        // the test if that view is missing from its layout.
        val onboarding = Robolectric.buildActivity(CurationEduActivity::class.java, next).setup().get()
        onboarding.findViewById<android.view.View>(core.res.R.id.curation_edu_pager)!!
        onboarding.findViewById<android.view.View>(core.res.R.id.curation_edu_next)!!
    }

    @Test
    fun completedOnboardingOpensThePhoneHome() {
        FirstLaunchHelper.markCompleted()
        assertEquals(HomeCarouselActivity::class.java.name, launch().component!!.className)
    }

    @Test
    @Config(qualifiers = "sw720dp-w1024dp-h768dp")
    fun completedOnboardingOpensTheTabletHomeOnATablet() {
        FirstLaunchHelper.markCompleted()
        assertEquals(TabletTocActivity::class.java.name, launch().component!!.className)
    }
}
