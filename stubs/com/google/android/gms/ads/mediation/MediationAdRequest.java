package com.google.android.gms.ads.mediation;

/**
 * Stand-in for Google Mobile Ads' mediation request handed to a custom event (none of it is read).
 */
public interface MediationAdRequest {
}
