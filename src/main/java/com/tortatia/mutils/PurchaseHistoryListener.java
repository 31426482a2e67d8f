/*
 * Receives whether a purchase history query found a purchase to restore.
 */
package com.tortatia.mutils;

public interface PurchaseHistoryListener {
    void onQueryHistory(Boolean restored);
}
