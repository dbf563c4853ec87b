// Stand-in for com.google.android.gms.ads.mediation.MediationAdRequest (Google Mobile Ads SDK), which no registry serves: what a
// mediation adapter is asked with.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
