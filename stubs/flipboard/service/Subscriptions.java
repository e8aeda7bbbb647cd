// Stand-in for the subscription service of metered publishers: it is not rebuilt, so every service answers unpaid.
package flipboard.service;

public final class Subscriptions {
    private Subscriptions() {
    }

    /** Whether the user has paid for the service's content. */
    public static boolean isPaid(String service) {
        return false;
    }
}
