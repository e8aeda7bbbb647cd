/*
 * Runs the SDK's autofill presenter end to end on Robolectric and prints each step: a checkout
 * page reports three fields, the card number field gains focus, the accessory card is tapped, an
 * edited email is saved back to the profile, and the accessory is closed. The presenter reaches
 * the page only through the WebViewController it is attached to, here FormView. FormView records
 * filled values in the shared form map and echoes the accessory parameter back to the presenter.
 * After each focus event the main looper is idled, so queued work has run before the next step
 * prints its state.
 */
package com.rallelio.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.rallelio.sdk.autofill.PaymentMethod;
import com.rallelio.sdk.browser.BrowserConfig;
import com.rallelio.sdk.internal.ButtonRepository;
import com.rallelio.sdk.internal.FieldMappingService;
import com.rallelio.sdk.internal.MainThreadExecutor;
import com.rallelio.sdk.internal.WebViewController;
import com.rallelio.sdk.internal.autofill.AutofillPresenter;
import com.rallelio.sdk.internal.configuration.ConfigurationModule;
import com.rallelio.sdk.internal.events.EventTracker;
import com.rallelio.sdk.internal.functional.Pair;
import com.rallelio.sdk.internal.models.Autofill;
import com.rallelio.sdk.internal.models.Browser;
import com.rallelio.sdk.internal.models.Configuration;
import com.rallelio.sdk.internal.models.MetaInfo;
import com.rallelio.sdk.internal.user.UserModule;
import com.rallelio.sdk.internal.user.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's checkout autofill, driven as its in-app browser would: a form is detected, a card field
 * gets focus, the accessory's card fills the form from the saved profile and the payment method, an
 * edited field is saved, the accessory is closed. Usage: mvn -q test-compile exec:exec@autofill
 */
public class AutofillExample {
    /**
     * Runs only Example's run method through JUnit, so the Robolectric runner sets up the Android
     * environment. Failure traces go to standard error, and the exit code is 0 on success and 1
     * otherwise.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Example.class, "run"));
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Example {
        /**
         * Insertion ordered, so the printed form lists fields in the order fillFields delivered
         * them.
         */
        final Map<String, String> form = new LinkedHashMap<>();
        AutofillPresenter presenter;

        @Test
        public void run() throws Exception {
            BrowserConfig config = new BrowserConfig.Builder().setPubRef("pub-1").setTitle("Checkout").setSubtitle("shop.example.com").build();
            System.out.println("Browser: " + config.getTitle() + " / " + config.getSubtitle() + " (" + config.getPubRef() + ")");

            // Saved profile values the presenter fills from; the focus-out step further down
            // overwrites Email.Address here.
            SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("autofill_profile", 0);
            preferences.edit().putString("Name.Full", "Ada Lovelace").putString("Email.Address", "ada@example.com").apply();
            PaymentMethod card = new PaymentMethod("Ada Lovelace", "4111111111111111", "12", "2030", "123");
            // The payment method comes from this lambda rather than from the preferences.
            UserModule userModule = new UserModule(new UserProfile(preferences), () -> card);
            EventTracker tracker = new EventTracker();
            // The second Parameters flag is the one AutofillPresenterTest names cardEnabled; with
            // it false, the card field keeps the accessory hidden and the card number stays empty.
            presenter = new AutofillPresenter(new MetaInfo("source-token", new Browser(new Autofill(false, true)), 1700000000000L),
                    tracker, new ButtonRepository(userModule, new FieldMappingService()), new MainThreadExecutor(),
                    new ConfigurationModule(true), new Configuration.Parameters(true, true, true, false));
            // Attached before any event, since every later step reaches the page only through this
            // view.
            presenter.attachView(new FormView());

            presenter.onAutofillFieldsDetected(new JSONObject()
                    .put("location", new JSONObject().put("origin", "https://shop.example.com/checkout?cart=7#pay"))
                    .put("fields", new JSONArray()
                            .put(new JSONObject().put("id", "name").put("autocomplete", "name"))
                            .put(new JSONObject().put("id", "email").put("type", "email"))
                            .put(new JSONObject().put("id", "card").put("autocomplete", "cc-number"))));
            // Focus in on the card number field is what shows the accessory whose card is tapped
            // next.
            focus("in", "CreditCards.CreditCard.Number", "");
            presenter.onAutofillAccessoryCardClicked();
            System.out.println("Form filled: " + form);
            // This value differs from the saved email; AutofillPresenterTest checks that such a
            // focus-out counts as a changed, not new, value and that preferences then hold it.
            focus("out", "Email.Address", "ada@work.example");
            System.out.println("Profile email now: " + preferences.getString("Email.Address", null));
            presenter.onAutofillAccessoryCloseClicked();
            // A null event is ignored and adds no tracked event.
            presenter.onFieldFocusEvent(null);
            for (Pair<String, Map<String, Object>> event : tracker.getEvents()) {
                System.out.println("Event " + event.first + " " + event.second);
            }
        }

        /**
         * Sends a focus event in the shape the presenter reads: type in or out, the page url, and
         * the field's profile key (param) with its current value. Idling the main looper
         * afterwards runs whatever the event queued there.
         */
        void focus(String type, String param, String value) throws Exception {
            presenter.onFieldFocusEvent(new JSONObject().put("type", type).put("url", "https://shop.example.com/checkout")
                    .put("field", new JSONObject().put("param", param).put("value", value)));
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The page as the browser shows it: fills inputs, shows and hides the accessory above the keyboard. */
        class FormView implements WebViewController {
            /**
             * Stores each filled field by its id; optString yields an empty string for a field
             * sent without a value.
             */
            @Override public void fillFields(JSONObject fields) {
                JSONArray array = fields.optJSONArray("fields");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject field = array.optJSONObject(i);
                    form.put(field.optString("id"), field.optString("value"));
                }
            }
            @Override public void disableSystemAutofillService() { System.out.println("View: system autofill off"); }
            @Override public void hideKeyboard() { System.out.println("View: keyboard hidden"); }
            @Override public void hideAutofillAccessoryView() { System.out.println("View: accessory hidden"); }
            @Override public void showAutofillAccessoryView() { System.out.println("View: accessory shown"); }
            /**
             * Echoes the accessory parameter straight back into the presenter.
             */
            @Override public void setAutofillAccessoryViewParam(String param) { presenter.onAutofillAccessoryParamSet(param); }
            @Override public void observeFields(JSONObject fields) { System.out.println("View: observing " + fields.optJSONArray("fields").length() + " fields"); }
        }
    }
}
