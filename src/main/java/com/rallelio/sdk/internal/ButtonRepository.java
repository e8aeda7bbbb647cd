/*
 * Holds the user module and the field-mapping service, and turns a form's detected fields into
 * autofill mappings in one synchronous call, reporting the outcome to a FailableReceiver.
 */
package com.rallelio.sdk.internal;

import com.rallelio.sdk.internal.core.FailableReceiver;
import com.rallelio.sdk.internal.user.UserModule;

import org.json.JSONObject;

/** The SDK's data: the user's module and the field mappings of a form. */
public class ButtonRepository {
    private final UserModule userModule;
    private final FieldMappingService fieldMappingService;

    public ButtonRepository(UserModule userModule, FieldMappingService fieldMappingService) {
        this.userModule = userModule;
        this.fieldMappingService = fieldMappingService;
    }

    public UserModule getUserModule() {
        return userModule;
    }

    public void getAutofillMappings(JSONObject fields, FailableReceiver<JSONObject> receiver) {
        JSONObject mappings;
        // Any exception from the mapping service becomes a bare onError, and onResult is then
        // skipped.
        try {
            mappings = fieldMappingService.map(fields);
        } catch (Exception e) {
            receiver.onError();
            return;
        }
        // Called outside the try, so an exception thrown by the receiver is not turned into
        // onError.
        receiver.onResult(mappings);
    }
}
