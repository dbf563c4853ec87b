/*
 * Returns a fresh builder for a request to join a custom audience through Android's adservices
 * API.
 */
package app.core;

import android.adservices.customaudience.JoinCustomAudienceRequest;

public abstract class CustomAudienceBuilders {
  public static JoinCustomAudienceRequest.Builder newJoinBuilder() {
    return new JoinCustomAudienceRequest.Builder();
  }
}
