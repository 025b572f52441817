package com.telbeza.lonestar.activities

import com.android.billingclient.api.Purchase

import java.util.Comparator

/**
 * Orders purchases by purchase time from largest to smallest.
 */
class PurchaseTimeComparator : Comparator<Purchase> {
    override fun compare(tx: Purchase, ty: Purchase): Int {
        // The arguments are swapped so that the sort is descending.
        return ty.purchaseTime.compareTo(tx.purchaseTime)
    }

    companion object {
        val instance = PurchaseTimeComparator()
    }
}
