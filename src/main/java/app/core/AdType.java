/*
 * Three ad formats, with allTypes building and returning a fresh array holding all three on each
 * call.
 */
package app.core;

public enum AdType {
   INTERSTITIAL,
   REWARDED,
   BANNER;

   public static AdType[] allTypes() {
      return new AdType[]{INTERSTITIAL, REWARDED, BANNER};
   }
}
