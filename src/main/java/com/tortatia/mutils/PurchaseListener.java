package com.tortatia.mutils;

/**
 * The outcome of a purchase; each argument is the item concerned, which may be null.
 */
public interface PurchaseListener {
    void purchaseFailed(String errString);

    void purchaseSuccess(String successString);

    void purchaseCancel(String cancelString);
}
