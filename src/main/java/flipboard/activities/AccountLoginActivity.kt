// Stand-in for the sign-in service's screen: signs a local user in (a "flipboard" account with the name typed), or skips.
package flipboard.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import core.res.R
import java.util.UUID
import flipboard.service.Account
import flipboard.service.FlipboardManager
import flipboard.util.FirstLaunchHelper
import flipboard.util.LaunchLogger

/**
 * Stores a typed name as the local account and finishes with RESULT_OK, telling sign-in and skip
 * apart by a skipped extra. Its wording and flags all come from intent extras set by launch, and
 * the first-launch logging runs only when the curation flag is set.
 */
class AccountLoginActivity : FlipboardActivity() {
    /**
     * Defaults to "login" when no nav-from extra was passed, and this value tags every
     * first-launch log call.
     */
    private val navFrom get() = intent.getStringExtra(EXTRA_NAV_FROM) ?: "login"
    private val firstLaunch get() = intent.getBooleanExtra(EXTRA_FROM_CURATION, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_screen)
        // The title also labels the sign-in button below, so the create-account and sign-in modes
        // differ only in wording.
        title = getString(if (intent.getBooleanExtra(EXTRA_CREATE_ACCOUNT, false)) R.string.login_create_account else R.string.login_sign_in)
        val prompt = intent.getStringExtra(EXTRA_PROMPT)
        // A follow prompt takes precedence over the curation prompt, which takes precedence over
        // the default one.
        findViewById<TextView>(R.id.login_message).text = when {
            prompt != null -> getString(R.string.login_prompt_follow_format, prompt)
            firstLaunch -> getString(R.string.login_prompt_curation)
            else -> getString(R.string.login_prompt_default)
        }
        val user = FlipboardManager.instance.user
        val name = findViewById<EditText>(R.id.login_name)
        // Reauthentication pre-fills the existing account's name, and a missing account leaves the
        // field empty.
        if (intent.getBooleanExtra(EXTRA_REAUTHENTICATE, false)) name.setText(user.getAccount("flipboard")?.name)
        findViewById<Button>(R.id.login_sign_in).apply {
            text = title
            setOnClickListener {
                val typed = name.text.toString().trim()
                // A name that is blank after trimming only marks the field with an error: nothing
                // is saved, and the screen stays open.
                if (typed.isEmpty()) {
                    name.error = getString(R.string.login_name_required)
                } else {
                    val existing = user.getAccount("flipboard")
                    if (firstLaunch) FirstLaunchHelper.logSignInTap(false, navFrom, LaunchLogger.SignInMethod.flipboard)
                    // The existing uid is reused, and a random UUID is made only when no account
                    // exists yet; the typed name goes into two of the Account fields.
                    FlipboardManager.instance.accountManager.addAccount(
                        Account("flipboard", existing?.uid ?: UUID.randomUUID().toString(), typed, null, typed))
                    // The page-exit log records whether an account already existed before this
                    // sign-in.
                    if (firstLaunch) FirstLaunchHelper.logPageExit(false, "signin", navFrom, LaunchLogger.SignInMethod.flipboard, existing != null, null, 1)
                    finishWith(false)
                }
            }
        }
        findViewById<View>(R.id.login_skip).apply {
            visibility = if (intent.getBooleanExtra(EXTRA_ALLOW_SKIP, false)) View.VISIBLE else View.GONE
            setOnClickListener {
                if (firstLaunch) FirstLaunchHelper.logSignInTap(true, navFrom, LaunchLogger.SignInMethod.skip)
                finishWith(true)
            }
        }
        // Logged only on a fresh create, so a screen recreated after rotation does not log its
        // entry twice.
        if (firstLaunch && savedInstanceState == null) FirstLaunchHelper.logPageEnter(false, "signin", navFrom)
    }

    private fun finishWith(skipped: Boolean) {
        // Both sign-in and skip return RESULT_OK. Backing out leaves the default canceled result,
        // which launch reports as not successful.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_SKIPPED, skipped))
        finish()
    }

    /** A forced sign-in can't be left with Back. */
    override fun onBackPressed() {
        // With the force flag set, Back does nothing, so the user has to sign in, or skip when
        // that button is shown.
        if (!intent.getBooleanExtra(EXTRA_FORCE_LOGIN, false)) super.onBackPressed()
    }

    override fun getScreenName(): String = "account_login"

    /**
     * Intent extra keys shared by launch and onCreate; EXTRA_SKIPPED travels back in the result
     * intent.
     */
    companion object {
        private const val EXTRA_NAV_FROM = "extra_nav_from"
        private const val EXTRA_PROMPT = "extra_prompt"
        private const val EXTRA_FROM_CURATION = "extra_from_curation"
        private const val EXTRA_ALLOW_SKIP = "extra_allow_skip"
        private const val EXTRA_FORCE_LOGIN = "extra_force_login"
        private const val EXTRA_CREATE_ACCOUNT = "extra_create_account"
        private const val EXTRA_REAUTHENTICATE = "extra_reauthenticate"
        private const val EXTRA_SKIPPED = "extra_skipped"

        /** Opens the screen; [callback] gets the answer: not successful when the user backs out. */
        fun launch(activity: FlipboardActivity, navFrom: String, prompt: LoginPrompt? = null,
                   isFromCurationEducation: Boolean = false, allowSkip: Boolean = false, forceLogin: Boolean = false,
                   createAccount: Boolean = false, reauthenticate: Boolean = false,
                   requestCode: Int, callback: (LoginResult) -> Unit) {
            // The prompt extra carries only the section title, which is null when there is no
            // prompt, and onCreate then shows another message.
            val intent = Intent(activity, AccountLoginActivity::class.java)
                .putExtra(EXTRA_NAV_FROM, navFrom)
                .putExtra(EXTRA_PROMPT, prompt?.sectionTitle)
                .putExtra(EXTRA_FROM_CURATION, isFromCurationEducation)
                .putExtra(EXTRA_ALLOW_SKIP, allowSkip)
                .putExtra(EXTRA_FORCE_LOGIN, forceLogin)
                .putExtra(EXTRA_CREATE_ACCOUNT, createAccount)
                .putExtra(EXTRA_REAUTHENTICATE, reauthenticate)
            activity.startActivityForResultCallback(intent, requestCode, object : FlipboardActivity.ActivityResultCallback {
                override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    // Success means RESULT_OK, and skipped reads false when there is no result
                    // intent or extra, so Back gives false for both.
                    callback(LoginResult(resultCode == Activity.RESULT_OK, data?.getBooleanExtra(EXTRA_SKIPPED, false) ?: false))
                }
            })
        }
    }
}
