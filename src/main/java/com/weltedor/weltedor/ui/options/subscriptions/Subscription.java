package com.weltedor.weltedor.ui.options.subscriptions;

/**
 * An item on the subscription screen. Payment method 0 is a Google Play product, 1 an external
 * product and 2 a link; target is the product id or the link.
 */
public class Subscription {

    private int paymentMethod;
    private String name;
    private String target;
    private int priority;

    private Subscription() {
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * build returns the same object every time, so setters called after build change subscriptions
     * already built. Unset fields stay 0 or null.
     */
    public static class SubscriptionBuilder {

        private final Subscription subscription = new Subscription();

        public SubscriptionBuilder setPaymentMethod(int paymentMethod) {
            subscription.paymentMethod = paymentMethod;
            return this;
        }

        public SubscriptionBuilder setName(String name) {
            subscription.name = name;
            return this;
        }

        public SubscriptionBuilder setTarget(String target) {
            subscription.target = target;
            return this;
        }

        public SubscriptionBuilder setPriority(int priority) {
            subscription.priority = priority;
            return this;
        }

        public Subscription build() {
            return subscription;
        }
    }
}
