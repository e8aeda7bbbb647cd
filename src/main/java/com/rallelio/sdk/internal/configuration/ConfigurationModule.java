package com.rallelio.sdk.internal.configuration;

/** The SDK's settings as its caller gives them. */
public class ConfigurationModule {
    private final boolean autofillEnabled;

    public ConfigurationModule(boolean autofillEnabled) {
        this.autofillEnabled = autofillEnabled;
    }

    public boolean isAutofillEnabled() {
        return autofillEnabled;
    }
}
