package app.core;

import android.adservices.customaudience.TrustedBiddingData;

public abstract class TrustedBiddingDataFactory {
    
    public static TrustedBiddingData.Builder create() { 
        return new TrustedBiddingData.Builder();
    }
}
