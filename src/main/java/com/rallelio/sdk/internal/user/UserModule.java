/*
 * Pairs the stored user profile with the caller's payment method provider, and saves single
 * profile values while reporting whether each save added, changed or kept the stored value.
 */
package com.rallelio.sdk.internal.user;

import com.rallelio.sdk.autofill.PaymentMethodProvider;
import com.rallelio.sdk.internal.functional.Pair;

public class UserModule {
    public enum SaveResult { ADDED, UPDATED, UNMODIFIED }

    private final UserProfile profile;
    private final PaymentMethodProvider paymentMethodProvider;

    public UserModule(UserProfile profile, PaymentMethodProvider paymentMethodProvider) {
        this.profile = profile;
        this.paymentMethodProvider = paymentMethodProvider;
    }

    public UserProfile getProfile() {
        return profile;
    }

    public PaymentMethodProvider getPaymentMethodProvider() {
        return paymentMethodProvider;
    }

    /** Saves param = value to the profile and tells whether it was new, changed or the same. */
    public SaveResult saveProfileData(Pair<String, String> paramAndValue) {
        String old = profile.getParamValue(paramAndValue.first);
        // equals is called on the new value, so it must be non-null, and writing the same string
        // again skips the write.
        if (paramAndValue.second.equals(old)) {
            return SaveResult.UNMODIFIED;
        }
        profile.setParamValue(paramAndValue.first, paramAndValue.second);
        // No stored value means the param is new: null gives ADDED, and "x" replaced by "y" gives
        // UPDATED.
        return old == null ? SaveResult.ADDED : SaveResult.UPDATED;
    }
}
