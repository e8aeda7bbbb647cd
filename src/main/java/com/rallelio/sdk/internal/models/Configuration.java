/*
 * Groups the configuration types. The nested Parameters class holds the caller's feature switches
 * in fields fixed at construction.
 */
package com.rallelio.sdk.internal.models;

public class Configuration {

    /** The feature switches the caller gives. */
    public static class Parameters {
        private final boolean autofillEnabled;
        private final boolean autofillCreditCardEnabled;
        private final boolean autofillKeyboardCtaEnabled;
        /**
         * Boxed, unlike the other switches, so it can be null when no control-group value was
         * given; a caller that unboxes it must check for null first.
         */
        private final Boolean autofillControlGroup;

        public Parameters(boolean autofillEnabled, boolean autofillCreditCardEnabled,
                          boolean autofillKeyboardCtaEnabled, Boolean autofillControlGroup) {
            this.autofillEnabled = autofillEnabled;
            this.autofillCreditCardEnabled = autofillCreditCardEnabled;
            this.autofillKeyboardCtaEnabled = autofillKeyboardCtaEnabled;
            this.autofillControlGroup = autofillControlGroup;
        }

        public boolean isAutofillEnabled() {
            return autofillEnabled;
        }

        public boolean isAutofillCreditCardEnabled() {
            return autofillCreditCardEnabled;
        }

        public boolean isAutofillKeyboardCtaEnabled() {
            return autofillKeyboardCtaEnabled;
        }

        /**
         * Returns the boxed value unchanged, so null passes through to the caller.
         */
        public Boolean isAutofillControlGroup() {
            return autofillControlGroup;
        }
    }
}
