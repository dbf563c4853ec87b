// Stand-in for com.amazon.device.ads.AdError (Amazon Publisher Services SDK), which no registry serves: the error a
// bid request fails with; here always "no fill".
package com.amazon.device.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
