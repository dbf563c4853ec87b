/*
 * Defines the privacy protocols as a fixed identifier paired with an optional second string, which
 * is either a prefix ending in an underscore or a full key name. Each nested subclass fixes both
 * strings through the base constructor and keeps one shared static instance. PrivacyTypes collects
 * those instances into a single array.
 */
package com.appodeal.consent.cache;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PrivacyProtocol {

    @NotNull
    public final String key;
    /**
     * Of the shown subclasses, only ApdPrivacyV1 leaves this null, so code that reads iabKey has
     * to handle null.
     */
    @Nullable
    public final String iabKey;

    public PrivacyProtocol(String key, String iabKey) {
        this.key = key;
        this.iabKey = iabKey;
    }

    @NotNull
    public final String getKey() {
        return key;
    }

    public static final class IabTcfV11 extends PrivacyProtocol {
        @NotNull
        public static final IabTcfV11 instance = new IabTcfV11();

        public IabTcfV11() {
            super("IAB_TCF_V1.1", "IABConsent_");
        }
    }

    public static final class IabTcfV22 extends PrivacyProtocol {
        @NotNull
        public static final IabTcfV22 instance = new IabTcfV22();

        public IabTcfV22() {
            super("IAB_TCF_V2.2", "IABTCF_");
        }
    }

    public static final class IabUsPrivacy extends PrivacyProtocol {
        @NotNull
        public static final IabUsPrivacy instance = new IabUsPrivacy();

        public IabUsPrivacy() {
            super("IAB_US_PRIVACY", "IABUSPrivacy_String");
        }
    }

    public static final class GooglePrivacy extends PrivacyProtocol {
        @NotNull
        public static final GooglePrivacy instance = new GooglePrivacy();

        public GooglePrivacy() {
            super("GOOGLE_PRIVACY", "IABTCF_AddtlConsent");
        }
    }

    public static final class ApdPrivacyV1 extends PrivacyProtocol {
        @NotNull
        public static final ApdPrivacyV1 instance = new ApdPrivacyV1();

        public ApdPrivacyV1() {
            // This is the one protocol without a second string.
            super("APD_PRIVACY_V1", null);
        }
    }

    public static final class ApdPrivacyV2 extends PrivacyProtocol {
        @NotNull
        public static final ApdPrivacyV2 instance = new ApdPrivacyV2();

        public ApdPrivacyV2() {
            super("APD_PRIVACY_V2", "IABTCF_ApdPrivacyConsent");
        }
    }
}
