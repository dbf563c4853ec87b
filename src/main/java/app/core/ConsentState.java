/*
 * Lists three consent levels, each read and written by Gson under a lowercase name.
 */
package app.core;

import com.google.gson.annotations.SerializedName;

public enum ConsentState {
   @SerializedName("unknown")
   UNKNOWN,
   @SerializedName("non_personalized")
   NON_PERSONALIZED,
   @SerializedName("personalized")
   PERSONALIZED;

   private ConsentState() {
   }
}
