/*
 * Wraps the browser's Autofill settings, which are set once at construction and never replaced.
 */
package com.rallelio.sdk.internal.models;

public class Browser {
    private final Autofill autofill;

    public Browser(Autofill autofill) {
        this.autofill = autofill;
    }

    public Autofill getAutofill() {
        return autofill;
    }
}
