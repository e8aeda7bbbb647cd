package flipboard.activities

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import core.platform.build.BuildInfo
import core.res.R
import core.util.StringFormatter as TextFormat
import flipboard.fcm.FcmTokenLoader
import flipboard.service.FlipboardManager
import flipboard.service.ServiceConfig
import flipboard.util.ContentNavigator
import flipboard.util.DebugLog
import flipboard.util.DebugLogUtil
import kotlin.math.abs

class AboutActivity : FlipboardActivity() {
    /**
     * Presses since the last reset; it stays above zero between gestures only while the hidden
     * sequence is being followed.
     */
    private var tapCount: Int = 0
    private var startY: Float = 0f
    private var startX: Float = 0f

    // Hidden gestures: presses are counted, and on release the movement since the last press is checked
    override fun dispatchTouchEvent(me: MotionEvent): Boolean {
        when (me.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                tapCount++
                startX = me.x
                startY = me.y
            }
            MotionEvent.ACTION_UP -> {
                // A single press that moves down more than 400 px while drifting under 50 px
                // sideways is passed on and keeps the count at 1, so the next press makes it 2.
                // For example, a press at (200,100) released at (220,600) qualifies.
                if (tapCount == 1 && abs(me.x - startX) < 50 && me.y > startY + 400) {
                    return super.dispatchTouchEvent(me)
                }

                // Second step: a rightward swipe over 100 px with under 50 px vertical drift is
                // consumed and keeps the count at 2.
                if (tapCount == 2 && abs(me.y - startY) < 50 && me.x > startX + 100) {
                    return true
                }

                // A third matching swipe opens a page through DebugLog; the count is then reset
                // just below.
                if (tapCount == 3 && abs(me.y - startY) < 50 && me.x > startX + 100) {
                    DebugLog.openUrl(this, "https://links.example/about-android", null)
                }

                if (tapCount > 1) {
                    tapCount = 0
                    return true
                }
                tapCount = 0
            }
        }

        // While two or more presses are counted, events are consumed and never reach the screen's
        // views.
        return if (tapCount > 1) true else super.dispatchTouchEvent(me)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // View setup is skipped when the activity is already finishing after the base onCreate.
        if (isFinishing) {
            return
        }

        setContentView(R.layout.about_screen)

        val flipboardVersion = findViewById<TextView>(R.id.about_flipboard_version)
        val flipboardCopyright = findViewById<TextView>(R.id.about_flipboard_copyright)
        val buildDate = findViewById<TextView>(R.id.about_build_date)
        val udid = findViewById<TextView>(R.id.about_udid)
        val fcmTokenTextView = findViewById<TextView>(R.id.about_fcm_token)
        val userId = findViewById<TextView>(R.id.about_userid)

        val logo = findViewById<View>(R.id.about_flipboard_logo)
        logo.setOnClickListener {
            DebugLogUtil.onLogoClick(this) }
        if (BuildInfo.isInternalBuild()) {
            logo.setOnLongClickListener(LogoLongClickListener(logo))
        }
        val appTitle = getString(R.string.flipboard_app_title)
        val currentVersion = FlipboardManager.instance.versionName
        flipboardVersion.text = TextFormat.format("%s %s", appTitle, currentVersion)
        flipboardCopyright.text = TextFormat.format("%s", getString(R.string.about_screen_copyright))
        val buildNumber = FlipboardManager.instance.buildNumber
        val edition = "store"
        buildDate.text = "$buildNumber, $edition"

        val udidValue = flipboardManager.udid
        udid.text = udidValue
        // The callback only hides the token row, so no token is ever shown here.
        FcmTokenLoader.fetchToken {
            fcmTokenTextView.visibility = View.GONE
        }
        val userIdValue = flipboardManager.user.uid
        userId.visibility = View.GONE

        findViewById<View>(R.id.about_terms_of_use).setOnClickListener {
            ContentNavigator.openWebPage(this, getString(R.string.about_screen_terms_of_use), ServiceConfig.getInstance().getTermsOfUseURLString(), "about")
        }
        findViewById<View>(R.id.about_privacy_policy).setOnClickListener {
            ContentNavigator.openWebPage(this, getString(R.string.about_screen_privacy_policy), ServiceConfig.getInstance().getPrivacyPolicyURLString(), "about")
        }
        findViewById<View>(R.id.about_licenses).setOnClickListener {
            ContentNavigator.openLicenses(this, "about")
        }
    }

    override fun getScreenName(): String {
        return "about"
    }
}
