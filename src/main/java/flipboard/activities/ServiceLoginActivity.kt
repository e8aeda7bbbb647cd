// Stand-in for a service's sign-in screen: adds the service's account (the name typed, the service's icon and description) to the user.
package flipboard.activities

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import core.res.R
import flipboard.service.Account
import flipboard.service.FlipboardManager
import java.util.UUID

/**
 * Adds an account for the service named by the "service" extra (flipboard when absent), with a
 * random id and the typed name, and RESULT_OK tells the caller the account was added.
 */
class ServiceLoginActivity : FlipboardActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_screen)
        val serviceId = intent.getStringExtra("service") ?: "flipboard"
        val service = FlipboardManager.instance.getConfigService(serviceId)
        // When the config lacks the service or its name, the id is shown as the name. That name
        // also becomes the account description when the config gives no description, and the icon
        // may then stay null.
        val serviceName = service?.getName() ?: serviceId
        title = getString(R.string.login_service_format, serviceName)
        // Subscriptions can't be bought here: the screen says so and offers the sign-in only.
        findViewById<TextView>(R.id.login_message).text = if (intent.getBooleanExtra("subscribe", false))
            getString(R.string.login_subscribe_format, serviceName) else title
        val name = findViewById<EditText>(R.id.login_name)
        findViewById<Button>(R.id.login_sign_in).apply {
            setText(R.string.login_sign_in)
            setOnClickListener {
                val typed = name.text.toString().trim()
                // The input is trimmed first, so a name of only spaces counts as empty and shows
                // the error instead of finishing.
                if (typed.isEmpty()) {
                    name.error = getString(R.string.login_name_required)
                } else {
                    FlipboardManager.instance.accountManager.addAccount(Account(serviceId, UUID.randomUUID().toString(), typed,
                        service?.icon, service?.description ?: serviceName))
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun getScreenName(): String = "service_login"
}
