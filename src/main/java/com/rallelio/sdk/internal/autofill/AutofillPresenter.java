/*
 * Drives in-page autofill for a web view. When the page reports detected fields, it requests
 * mappings from the repository. A non-empty result is tracked, cached and handed to the view to
 * observe. Focus events show or hide an accessory card through the main-thread executor, and
 * values left in a field on blur are saved to the user profile. Clicking the card fills the cached
 * fields from profile and payment-method values. The two mutable fields carry state between these
 * callbacks, and initAutofill runs each time a view is attached.
 */
package com.rallelio.sdk.internal.autofill;

import android.os.Build;

import com.rallelio.sdk.autofill.PaymentMethod;
import com.rallelio.sdk.autofill.PaymentMethodProvider;
import com.rallelio.sdk.internal.ButtonRepository;
import com.rallelio.sdk.internal.MainThreadExecutor;
import com.rallelio.sdk.internal.WebViewController;
import com.rallelio.sdk.internal.base.BasePresenter;
import com.rallelio.sdk.internal.configuration.ConfigurationModule;
import com.rallelio.sdk.internal.core.FailableReceiver;
import com.rallelio.sdk.internal.events.EventTracker;
import com.rallelio.sdk.internal.functional.Pair;
import com.rallelio.sdk.internal.models.Autofill;
import com.rallelio.sdk.internal.models.Browser;
import com.rallelio.sdk.internal.models.Configuration;
import com.rallelio.sdk.internal.models.MetaInfo;
import com.rallelio.sdk.internal.purchasepath.autofill.AutofillModel;
import com.rallelio.sdk.internal.user.UserModule;
import com.rallelio.sdk.internal.user.UserProfile;
import com.rallelio.sdk.internal.util.BrowserUtils;
import com.rallelio.sdk.internal.util.ButtonLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutofillPresenter extends BasePresenter<WebViewController> implements AutofillBridgeListener {
    private static final String TAG = "AutofillPresenter";

    private final ButtonRepository buttonRepository;
    private final ConfigurationModule configurationModule;
    private final Configuration.Parameters configParameters;
    private final EventTracker eventTracker;
    private final MainThreadExecutor mainThreadExecutor;
    private final MetaInfo metaInfo;

    /**
     * Set only by a non-empty mapping result and never cleared; fillFields writes values into this
     * object in place, so values from earlier fills stay in it.
     */
    private JSONObject cachedFillFields;
    /**
     * Param of the field the accessory card currently belongs to, or null after a blur or a failed
     * param set; it gates card values in fillFields and reopening on keyboard show.
     */
    private String focusedFieldParam;

    public AutofillPresenter(MetaInfo metaInfo, EventTracker eventTracker,
                             ButtonRepository buttonRepository, MainThreadExecutor mainThreadExecutor,
                             ConfigurationModule configurationModule, Configuration.Parameters configParameters) {
        this.metaInfo = metaInfo;
        this.eventTracker = eventTracker;
        this.buttonRepository = buttonRepository;
        this.mainThreadExecutor = mainThreadExecutor;
        this.configurationModule = configurationModule;
        this.configParameters = configParameters;
    }

    /**
     * Does nothing until a view is attached and mappings are cached. For each field, a profile
     * value is written first, then a payment-method value overwrites it when allowed. A
     * JSONException stops the loop silently, leaving values already written in the cache but not
     * sent to the view.
     */
    private void fillFields() {
        final WebViewController viewController = getViewController();
        if (viewController == null || cachedFillFields == null) {
            return;
        }

        try {
            UserProfile userProfile = this.buttonRepository.getUserModule().getProfile();

            JSONArray fields = cachedFillFields.getJSONArray("fields");
            boolean anyValuesSet = false;

            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.getJSONObject(i);
                String param = field.optString("param");

                if (userProfile != null) {
                    String userProfileValue = userProfile.getParamValue(param);
                    if (userProfileValue != null) {
                        field.put("value", userProfileValue);
                        anyValuesSet = true;
                    }
                }

                // The card check uses the focused field's param, not this field's. So while a card
                // field is focused, every field is looked up, and non-card params simply get null.
                Autofill autofill = getAutofill();
                if (autofill != null && AutofillModel.isCreditCardParam(focusedFieldParam) && !autofill.shouldDisableCreditCardAutofill() && configParameters.isAutofillCreditCardEnabled()) {
                    String paymentMethodParamValue = getPaymentMethodParamValue(param);
                    if (paymentMethodParamValue != null) {
                        field.put("value", paymentMethodParamValue);
                        anyValuesSet = true;
                    }
                }
            }

            // Example: of three fields only one matches a profile value, so anyValuesSet is true
            // and the whole cached object is sent, including the two unfilled fields.
            if (anyValuesSet) {
                viewController.fillFields(cachedFillFields);
                eventTracker.trackEventWithProperties("btn:autofill-filled",
                        "promotion_source_token", metaInfo.getSourceToken());
            }
        } catch (JSONException e) {
            return;
        }
    }

    private Autofill getAutofill() {
        Browser browser = metaInfo.getBrowser();
        return browser == null ? null : browser.getAutofill();
    }

    /**
     * Maps the fixed credit-card param keys to PaymentMethod getters. It returns null when no
     * provider or payment method exists or the param is not listed, and the caller then leaves the
     * field unchanged.
     */
    private String getPaymentMethodParamValue(String param) {
        // Get payment method from provider
        PaymentMethodProvider paymentMethodProvider = buttonRepository.getUserModule().getPaymentMethodProvider();
        PaymentMethod paymentMethod = paymentMethodProvider != null ? paymentMethodProvider.paymentMethod() : null;

        if (paymentMethod == null) {
            return null;
        }

        switch (param) {
            case "CreditCards.CreditCard.NameOnCard":
                return paymentMethod.getFullName();
            case "CreditCards.CreditCard.Number":
                return paymentMethod.getCardNumber();
            case "CreditCards.CreditCard.Expiry.Month":
                return paymentMethod.getExpirationMonth();
            case "CreditCards.CreditCard.Expiry.Year":
                return paymentMethod.getExpirationYear();
            case "CreditCards.CreditCard.Expiry":
                return paymentMethod.getExpiration();
            case "CreditCards.CreditCard.CCV":
                return paymentMethod.getCvv();
        }

        return null;
    }

    /**
     * Returns early without a browser autofill object, when either the module or the parameter
     * flag is off, or below API 26 (Android O). Its only effect is turning off the system autofill
     * service when the browser asks for it.
     */
    private void initAutofill() {
        Autofill autofill = getAutofill();
        if (autofill == null) {
            return;
        }

        if (!(configurationModule.isAutofillEnabled() && configParameters.isAutofillEnabled()) || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        boolean disableSystemAutofill = autofill.shouldDisableSystemAutofill();

        WebViewController viewController = getViewController();
        if (viewController != null) {
            if (disableSystemAutofill) {
                viewController.disableSystemAutofillService();
            }
        }
    }

    /**
     * Package-private so the inner mapping receiver can store its result.
     */
    void cacheFillFields(JSONObject fillFields) {
        this.cachedFillFields = fillFields;
    }

    public void onAutofillAccessoryCardClicked() {
        fillFields();
    }

    /**
     * Hides the keyboard and the card, then tracks the denial with the request time; the event is
     * tracked even if no view is attached.
     */
    public void onAutofillAccessoryCloseClicked() {
        WebViewController viewController = getViewController();
        if (viewController != null) {
            viewController.hideKeyboard();
            viewController.hideAutofillAccessoryView();
        }

        eventTracker.trackEventWithPromotionSourceToken(
                "btn:autofill-denied",
                this.metaInfo.getSourceToken(),
                new Pair<String, Object>("request_time", metaInfo.getRequestTime())
        );
    }

    /**
     * The param is stored before the early return, so later fills and keyboard reopenings use it
     * even when no view or autofill object exists now. Example: a card-number param with card
     * autofill disabled by either source hides the card; any other case shows it and tracks a
     * shown event.
     */
    public void onAutofillAccessoryParamSet(String param) {
        this.focusedFieldParam = param;

        WebViewController viewController = getViewController();
        Autofill autofill = getAutofill();
        if (viewController == null || autofill == null) {
            return;
        }

        boolean hideCreditCardAutofill = AutofillModel.isCreditCardParam(focusedFieldParam)
                && (autofill.shouldDisableCreditCardAutofill() || !configParameters.isAutofillCreditCardEnabled());

        if (hideCreditCardAutofill) {
            viewController.hideAutofillAccessoryView();
        } else {
            viewController.showAutofillAccessoryView();
            this.eventTracker.trackEventWithProperties(
                    "btn:autofill-shown",
                    "promotion_source_token",
                    this.metaInfo.getSourceToken()
            );
        }
    }

    /**
     * Clearing the param keeps onKeyboardStateChanged from reopening the card for a field that
     * could not be set.
     */
    public void onAutofillAccessoryParamSetFailed() {
        this.focusedFieldParam = null;
        WebViewController viewController = this.getViewController();
        if (viewController != null) {
            viewController.hideAutofillAccessoryView();
        }
    }

    @Override
    public void onAutofillFieldsDetected(JSONObject fields) {
        if (fields == null) {
            ButtonLog.warn(TAG, "Autofill object provided to onAutofillFieldsDetected was null!");
            return;
        }
        this.buttonRepository.getAutofillMappings(fields, new AutofillFailableReceiver());
    }

    @Override
    public void onFieldFocusEvent(JSONObject focusEvent) {
        if (focusEvent == null) {
            ButtonLog.warn(TAG, "Autofill object provided to onFieldFocusEvent was null!");
            return;
        }
        try {
            JSONObject field = focusEvent.getJSONObject("field");
            final String fieldParam = field.getString("param");
            final String fieldValue = field.optString("value");
            final String fieldURL = focusEvent.optString("url");
            UserModule userModule = this.buttonRepository.getUserModule();
            switch (focusEvent.getString("type")) {
                case "in":
                    // With the keyboard call-to-action disabled, focus-in has no effect at all.
                    if (!this.configParameters.isAutofillKeyboardCtaEnabled()) {
                        break;
                    }
                    this.mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            WebViewController viewController = getViewController();
                            if (viewController == null) {
                                return;
                            }
                            viewController.setAutofillAccessoryViewParam(fieldParam);
                        }
                    });
                    break;
                case "out":
                    // Blank or whitespace-only values are not saved. An event is tracked only when
                    // the save changed the profile, with is_new_value true for ADDED. Example: an
                    // empty URL is reported as "unknown".
                    if (fieldValue.trim().length() > 0) {
                        UserModule.SaveResult result = userModule.saveProfileData(new Pair<>(fieldParam, fieldValue));
                        if (result != UserModule.SaveResult.UNMODIFIED) {
                            this.eventTracker.trackEventWithPromotionSourceToken(
                                    "btn:autofill-edited",
                                    metaInfo.getSourceToken(),
                                    new Pair<String, Object>("url", fieldURL.isEmpty() ? "unknown" : fieldURL),
                                    new Pair<String, Object>("field", fieldParam),
                                    new Pair<String, Object>("is_new_value", result == UserModule.SaveResult.ADDED)
                            );
                        }
                    }
                    // The focus is cleared and the card hidden on every blur, whether or not
                    // anything was saved.
                    this.focusedFieldParam = null;
                    this.mainThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            WebViewController viewController = getViewController();
                            if (viewController == null) {
                                return;
                            }
                            viewController.hideAutofillAccessoryView();
                        }
                    });
                    break;
            }
        } catch (JSONException e) {
            ButtonLog.warn(TAG, "Encountered exception while extracting values from  autofill object in onFieldFocusEvent", e);
        }
    }

    /**
     * Keyboard shown with a focused param reapplies that param to the card, and keyboard shown
     * with none does nothing. Keyboard hidden always hides the card.
     */
    public void onKeyboardStateChanged(boolean isKeyboardShowing) {
        WebViewController viewController = getViewController();
        if (viewController == null) {
            return;
        }
        if (isKeyboardShowing && focusedFieldParam != null) {
            viewController.setAutofillAccessoryViewParam(focusedFieldParam);
        } else if (!isKeyboardShowing) {
            viewController.hideAutofillAccessoryView();
        }
    }

    // region BasePresenter

    @Override
    protected void onViewAttached() {
        // Runs after super so the controller returned by getViewController is the one just
        // attached when initAutofill disables system autofill.
        super.onViewAttached();
        this.initAutofill();
    }

    // endregion

    // region FailableReceiver
    private final class AutofillFailableReceiver implements FailableReceiver<JSONObject> {
        /**
         * Builds the availability event from the page origin stripped by
         * BrowserUtils.stripParameters and one flat list of every field's params. Example: fields
         * with params ["a","b"] and ["c"] give ["a","b","c"]. Any missing key skips the event and
         * logs a warning.
         */
        private void trackAutofillAvailableEvent(JSONObject fields) {
            String url;
            try {
                url = fields.getJSONObject("location").getString("origin");
                url = BrowserUtils.stripParameters(url);

                JSONArray params = new JSONArray();
                JSONArray fieldsArray = fields.getJSONArray("fields");
                for (int index = 0; index < fieldsArray.length(); index++) {
                    JSONObject fieldObject = fieldsArray.getJSONObject(index);
                    JSONArray fieldParams = fieldObject.getJSONArray("params");
                    for (int paramIndex = 0; paramIndex < fieldParams.length(); paramIndex++) {
                        params.put(fieldParams.getString(paramIndex));
                    }
                }
                Boolean autofillControl = configParameters.isAutofillControlGroup();
                eventTracker.trackEventWithPromotionSourceToken(
                        "btn:autofill-available",
                        metaInfo.getSourceToken(),
                        new Pair<String, Object>("url", url),
                        new Pair<String, Object>("fields", params),
                        new Pair<String, Object>("is_autofill_control", autofillControl),
                        new Pair<String, Object>("request_time", metaInfo.getRequestTime())
                );
            } catch (JSONException e) {
                ButtonLog.warn(TAG, "Failed to deserialize autofill payload to track autofill available event!", e);
            }
        }

        @Override
        public void onError() {
            // On failure nothing is cached, so an earlier cached mapping stays in use.
            ButtonLog.warn(TAG, "Failed to retrieve Autofill mappings request");
        }

        @Override
        public void onResult(JSONObject fields) {
            // An empty fields array returns before tracking, caching or observing, so the previous
            // cache remains. Otherwise the order is track, cache, then observe; the cache is
            // stored even when no view is attached.
            try {
                JSONArray fieldsArray = fields.getJSONArray("fields");
                if (fieldsArray.length() == 0) {
                    return;
                }
                trackAutofillAvailableEvent(fields);
                cacheFillFields(fields);

                WebViewController viewController = getViewController();
                if (viewController != null) {
                    viewController.observeFields(fields);
                }
            } catch (JSONException e) {
                ButtonLog.warn(TAG, "Failed to get `fields` from Autofill mappings request", e);
            }
        }
    }

    // endregion
}
