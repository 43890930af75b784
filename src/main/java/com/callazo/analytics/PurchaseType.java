package com.callazo.analytics;

/**
 * The kind of purchase a purchase event reports, as the page names it in "entitlementCategory".
 */
public enum PurchaseType {
    SINGLE,
    SUBSCRIPTION,
    FREE;

    /**
     * Case-insensitive; null, empty or unknown names give null.
     */
    public static PurchaseType fromString(String name) {
        if (name != null) {
            for (PurchaseType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return null;
    }
}
