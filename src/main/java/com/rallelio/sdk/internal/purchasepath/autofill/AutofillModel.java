/*
 * Identifies credit-card params by the "CreditCards." prefix; a null param counts as not one.
 */
package com.rallelio.sdk.internal.purchasepath.autofill;

public final class AutofillModel {
    private AutofillModel() {
    }

    public static boolean isCreditCardParam(String param) {
        return param != null && param.startsWith("CreditCards.");
    }
}
