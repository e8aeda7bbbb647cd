package com.rallelio.sdk.autofill;

/** Handed in by the SDK's caller: the card to fill a checkout with. */
public interface PaymentMethodProvider {
    PaymentMethod paymentMethod();
}
