package com.rallelio.sdk.internal;

import org.json.JSONObject;

/** The browser view as the autofill presenter drives it. */
public interface WebViewController {
    void fillFields(JSONObject fields);

    void disableSystemAutofillService();

    void hideKeyboard();

    void hideAutofillAccessoryView();

    void showAutofillAccessoryView();

    void setAutofillAccessoryViewParam(String param);

    void observeFields(JSONObject fields);
}
