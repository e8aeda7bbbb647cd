/*
 * Two flags, fixed at construction, that say whether credit-card autofill and the system autofill
 * service should be turned off.
 */
package com.rallelio.sdk.internal.models;

/** The browser's autofill settings. */
public class Autofill {
    private final boolean disableCreditCardAutofill;
    private final boolean disableSystemAutofill;

    public Autofill(boolean disableCreditCardAutofill, boolean disableSystemAutofill) {
        this.disableCreditCardAutofill = disableCreditCardAutofill;
        this.disableSystemAutofill = disableSystemAutofill;
    }

    public boolean shouldDisableCreditCardAutofill() {
        return disableCreditCardAutofill;
    }

    public boolean shouldDisableSystemAutofill() {
        return disableSystemAutofill;
    }
}
