// Stand-in for com.android.billingclient.api.SkuDetails (Play Billing is not served by any registry here): the game only names the type.
package com.android.billingclient.api;

public final class SkuDetails {
}
