// Stand-in for com.amazon.device.ads.DTBExpectedSizeProvider (Amazon Publisher Services SDK), which no registry
// serves: tells the SDK the size a banner is expected to have.
package com.amazon.device.ads;

public interface DTBExpectedSizeProvider {
    void setExpectedWidth(int width);

    void setExpectedHeight(int height);

    int getExpectedWidth();

    int getExpectedHeight();
}
