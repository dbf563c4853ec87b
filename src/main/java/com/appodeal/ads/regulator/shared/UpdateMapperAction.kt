/*
 * Reacts to one changed preference key by re-reading the matching IAB string from
 * SharedPreferences into a field of the shared IABSharedPreferenceImpl, then logs the new value.
 * Three of the four recognized keys call initPreferences on impl before writing; the apd consent
 * key does not.
 */
package com.appodeal.ads.regulator.shared

import android.content.SharedPreferences
import com.appodeal.ads.ext.logInternal

/**
 * Re-reads the changed IAB preference [key] and stores its value in [impl].
 */
internal class UpdateMapperAction(
    private val key: String?,
    private val impl: IABSharedPreferenceImpl,
    private val preferences: SharedPreferences
) {

    fun run() {
        // A null or unrecognized key matches no branch, so run leaves impl unchanged.
        when (key) {
            "IABTCF_TCString" -> {
                impl.initPreferences(preferences)
                impl.tcfTcString = readString("IABTCF_TCString")
                logInternal("IABSharedPreference", "updateTcfTcString: ${impl.tcfTcString}")
            }
            "IABConsent_ConsentString" -> {
                impl.initPreferences(preferences)
                impl.consentString = readString("IABConsent_ConsentString")
                logInternal("IABSharedPreference", "updateConsentString: ${impl.consentString}")
            }
            "IABUSPrivacy_String" -> {
                impl.initPreferences(preferences)
                impl.usPrivacyString = readString("IABUSPrivacy_String")
                logInternal("IABSharedPreference", "updateUSPrivacyString: ${impl.usPrivacyString}")
            }
            "IABTCF_ApdPrivacyConsent" -> {
                // This branch writes the field without calling initPreferences first.
                impl.tcfApdPrivacyString = readString("IABTCF_ApdPrivacyConsent")
                logInternal("IABSharedPreference", "updateTcfApdPrivacyString: ${impl.tcfApdPrivacyString}")
            }
        }
    }

    // Missing keys and read failures both yield null.
    private fun readString(name: String): String? =
        try {
            if (preferences.contains(name)) {
                // A value stored under a non-String type makes getString throw ClassCastException,
                // which the catch below turns into null.
                preferences.getString(name, null)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
}
