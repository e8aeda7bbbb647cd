/*
 * Checks the autofill presenter against a recording fake page. Each test builds a presenter whose
 * view appends callback names to calls and keeps the last filled payload in filled, while the
 * tracker collects events. Building the presenter also seeds the profile and reports four detected
 * fields, so every test starts from a checkout with name, email, card and checkbox inputs. Focus
 * events are followed by idling the main looper, so queued effects are visible before asserting.
 */
package com.rallelio.sdk.internal.autofill

import android.os.Looper
import com.rallelio.sdk.autofill.PaymentMethod
import com.rallelio.sdk.internal.ButtonRepository
import com.rallelio.sdk.internal.FieldMappingService
import com.rallelio.sdk.internal.MainThreadExecutor
import com.rallelio.sdk.internal.WebViewController
import com.rallelio.sdk.internal.configuration.ConfigurationModule
import com.rallelio.sdk.internal.events.EventTracker
import com.rallelio.sdk.internal.models.Autofill
import com.rallelio.sdk.internal.models.Browser
import com.rallelio.sdk.internal.models.Configuration
import com.rallelio.sdk.internal.models.MetaInfo
import com.rallelio.sdk.internal.user.UserModule
import com.rallelio.sdk.internal.user.UserProfile
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AutofillPresenterTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("profile", 0)
    private val tracker = EventTracker()
    /**
     * Names of the view callbacks in the order the presenter made them; tests compare exact
     * sequences and tails.
     */
    private val calls = mutableListOf<String>()
    /**
     * The last payload passed to fillFields; it stays null until a fill happens, which
     * malformedInputChangesNothing relies on.
     */
    private var filled: JSONObject? = null

    /**
     * cardEnabled feeds the second Parameters flag, which decides whether the card number field
     * gets the accessory and a value.
     */
    private fun presenter(cardEnabled: Boolean = true): AutofillPresenter {
        prefs.edit().putString("Name.Full", "Ada").putString("Email.Address", "ada@example.com").apply()
        val user = UserModule(UserProfile(prefs)) { PaymentMethod("Ada L", "4111", "12", "2030", "123") }
        val presenter = AutofillPresenter(MetaInfo("token", Browser(Autofill(false, true)), 5L), tracker,
            ButtonRepository(user, FieldMappingService()), MainThreadExecutor(), ConfigurationModule(true),
            Configuration.Parameters(true, cardEnabled, true, false))
        presenter.attachView(object : WebViewController {
            override fun fillFields(fields: JSONObject) { filled = fields }
            override fun disableSystemAutofillService() { calls += "disableSystem" }
            override fun hideKeyboard() { calls += "hideKeyboard" }
            override fun hideAutofillAccessoryView() { calls += "hide" }
            override fun showAutofillAccessoryView() { calls += "show" }
            override fun setAutofillAccessoryViewParam(param: String) = presenter.onAutofillAccessoryParamSet(param)
            override fun observeFields(fields: JSONObject) { calls += "observe" }
        })
        // Detection runs inside the builder, so every test finds its event already recorded at
        // index 0.
        presenter.onAutofillFieldsDetected(JSONObject().put("location", JSONObject().put("origin", "https://shop.example/pay?x=1#a"))
            .put("fields", JSONArray().put(JSONObject().put("id", "n").put("autocomplete", "name"))
                .put(JSONObject().put("id", "e").put("type", "email")).put(JSONObject().put("id", "c").put("name", "cc-number"))
                .put(JSONObject().put("id", "x").put("type", "checkbox"))))
        return presenter
    }

    private fun focus(presenter: AutofillPresenter, type: String, param: String, value: String = "") {
        presenter.onFieldFocusEvent(JSONObject().put("type", type).put("field", JSONObject().put("param", param).put("value", value)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Maps each filled field's id to its value, with an empty string where the fill carried none;
     * it throws if nothing has been filled yet.
     */
    private fun values() = (0 until filled!!.getJSONArray("fields").length()).associate {
        val field = filled!!.getJSONArray("fields").getJSONObject(it)
        field.getString("id") to field.optString("value")
    }

    @Test
    fun fillsTheFormFromTheProfileAndTheCard() {
        val presenter = presenter()
        assertEquals("btn:autofill-available", tracker.events[0].first)
        assertEquals("https://shop.example/pay", tracker.events[0].second["url"])
        // Four fields were detected but only three reach the event; the checkbox is left out.
        assertEquals(3, (tracker.events[0].second["fields"] as JSONArray).length())
        focus(presenter, "in", "CreditCards.CreditCard.Number")
        presenter.onAutofillAccessoryCardClicked()
        // The profile supplies the name and email, and the payment method supplies the card
        // number, each under the field's own id.
        assertEquals(mapOf("n" to "Ada", "e" to "ada@example.com", "c" to "4111"), values())
        assertEquals(listOf("disableSystem", "observe", "show"), calls)
        assertEquals("btn:autofill-filled", tracker.events.last().first)
        presenter.onAutofillAccessoryCloseClicked()
        // Closing hides the keyboard first and then the accessory view.
        assertEquals(listOf("hideKeyboard", "hide"), calls.takeLast(2))
        assertEquals("btn:autofill-denied", tracker.events.last().first)
    }

    @Test
    fun cardFieldKeepsTheAccessoryHiddenWhenCardAutofillIsOff() {
        val presenter = presenter(cardEnabled = false)
        focus(presenter, "in", "CreditCards.CreditCard.Number")
        presenter.onAutofillAccessoryCardClicked()
        // With card autofill off, focus leaves the accessory hidden, and the tap still fills the
        // form but leaves the card field empty.
        assertEquals("hide", calls.last())
        assertEquals("", values()["c"])
    }

    @Test
    fun focusOutSavesNewAndChangedValuesOnly() {
        val presenter = presenter()
        focus(presenter, "out", "Phone.Number", "555")
        // A key absent from the profile is reported as a new value.
        assertEquals(true, tracker.events.last().second["is_new_value"])
        focus(presenter, "out", "Email.Address", "ada@work.example")
        assertEquals(false, tracker.events.last().second["is_new_value"])
        assertEquals("ada@work.example", prefs.getString("Email.Address", null))
        // Neither a repeated value nor a blank one records an event, and the blank value does not
        // overwrite the saved name.
        val count = tracker.events.size
        focus(presenter, "out", "Email.Address", "ada@work.example")
        focus(presenter, "out", "Name.Full", "   ")
        assertEquals(count, tracker.events.size)
        assertEquals("Ada", prefs.getString("Name.Full", null))
    }

    @Test
    fun malformedInputChangesNothing() {
        val presenter = presenter()
        val count = tracker.events.size
        // Null payloads, a focus event without a field, and a detection with an empty location and
        // no fields must all pass without events or fills.
        presenter.onAutofillFieldsDetected(null)
        presenter.onFieldFocusEvent(null)
        presenter.onFieldFocusEvent(JSONObject().put("type", "out"))
        presenter.onAutofillFieldsDetected(JSONObject().put("location", JSONObject()).put("fields", JSONArray()))
        assertEquals(count, tracker.events.size)
        assertNull(filled)
    }
}
