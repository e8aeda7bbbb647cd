// Stand-in for the SDK vendor's field-mapping service, which can't be had here: it maps each
// detected form field to a profile or card param from the field's own attributes.
package com.rallelio.sdk.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FieldMappingService {
    private static final Map<String, String> PARAMS = new HashMap<>();

    static {
        String[] pairs = {
                "name", "Name.Full", "given-name", "Name.First", "family-name", "Name.Last",
                "email", "Email.Address", "tel", "Phone.Number", "street-address", "Address.Line1",
                "address-line1", "Address.Line1", "address-level2", "Address.City", "postal-code", "Address.PostalCode",
                "cc-name", "CreditCards.CreditCard.NameOnCard", "cc-number", "CreditCards.CreditCard.Number",
                "cc-exp-month", "CreditCards.CreditCard.Expiry.Month", "cc-exp-year", "CreditCards.CreditCard.Expiry.Year",
                "cc-exp", "CreditCards.CreditCard.Expiry", "cc-csc", "CreditCards.CreditCard.CCV"};
        for (int i = 0; i < pairs.length; i += 2) PARAMS.put(pairs[i], pairs[i + 1]);
    }

    /** {location, fields: [{id, autocomplete?, name?, type?}]} to {location, fields: [{id, param, params}]}. */
    public JSONObject map(JSONObject detected) throws JSONException {
        JSONArray mapped = new JSONArray();
        JSONArray fields = detected.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            String param = null;
            for (String attribute : new String[]{"autocomplete", "name", "type"}) {
                param = PARAMS.get(field.optString(attribute).toLowerCase());
                if (param != null) break;
            }
            if (param == null) continue;
            mapped.put(new JSONObject().put("id", field.optString("id")).put("param", param)
                    .put("params", new JSONArray().put(param)));
        }
        return new JSONObject().put("location", detected.getJSONObject("location")).put("fields", mapped);
    }
}
