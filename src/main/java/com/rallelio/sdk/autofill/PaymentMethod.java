/*
 * Holds one card's holder name, number, expiry month and year, and security code as final strings,
 * and formats the expiry for display.
 */
package com.rallelio.sdk.autofill;

public class PaymentMethod {
    private final String fullName;
    private final String cardNumber;
    private final String expirationMonth;
    private final String expirationYear;
    private final String cvv;

    public PaymentMethod(String fullName, String cardNumber, String expirationMonth, String expirationYear, String cvv) {
        this.fullName = fullName;
        this.cardNumber = cardNumber;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.cvv = cvv;
    }

    public String getFullName() {
        return fullName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    /** MM/YY. */
    public String getExpiration() {
        // Keeps only the last two characters of the year, or the whole year when it is shorter:
        // month "7" with year "2027" gives "7/27", and the month is not padded.
        return expirationMonth + "/" + expirationYear.substring(Math.max(0, expirationYear.length() - 2));
    }

    public String getCvv() {
        return cvv;
    }
}
