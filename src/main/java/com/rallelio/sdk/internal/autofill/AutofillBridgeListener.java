package com.rallelio.sdk.internal.autofill;

import org.json.JSONObject;

/** What the page's autofill bridge reports: the form's fields, and focus moving in and out of them. */
public interface AutofillBridgeListener {
    void onAutofillFieldsDetected(JSONObject fields);

    void onFieldFocusEvent(JSONObject focusEvent);
}
