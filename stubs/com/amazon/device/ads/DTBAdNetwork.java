// Stand-in for com.amazon.device.ads.DTBAdNetwork (Amazon Publisher Services SDK), which no registry serves: the
// mediation network a bid is requested for.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    ADMOB
}
