/*
 * Holds the two SharedPreferences stores used for consent data and offers suspend operations that
 * run on the IO dispatcher. initIfNeeded must finish before the IAB read job runs, because that
 * job reads iabPreferences, which stays unset until then. A lock on this object makes concurrent
 * initialization calls run one at a time, and the initialized flag turns every later call into a
 * no-op.
 */
package com.appodeal.consent.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appodeal.consent.logger.ConsentLogger;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrivacyPreferences {
    /**
     * Set only by InitIfNeededJob, to the private file named stack_consent_file.
     */
    public SharedPreferences consentPreferences;
    /**
     * The context's default shared preferences, where IAB keys are looked up by prefix.
     */
    public SharedPreferences iabPreferences;
    /**
     * Becomes true only after both stores are assigned under the lock, so true means both fields
     * can be used.
     */
    @NotNull
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    @Nullable
    public final Object saveIabConsent(@NotNull PrivacyProtocol consentData, @NotNull Continuation continuation) {
        // Suspends the caller until the job finishes on an IO thread, then returns the job's
        // result.
        return BuildersKt.withContext(Dispatchers.getIO(), new SaveIabConsentJob(consentData, this, null), continuation);
    }

    @Nullable
    public final Object getIabConsentJson(@NotNull PrivacyProtocol consentData, @NotNull Continuation continuation) {
        // The result is a non-empty JSONObject or null, as produced by IabConsentJsonFetcher.
        return BuildersKt.withContext(Dispatchers.getIO(), new IabConsentJsonFetcher(consentData, this, null), continuation);
    }

    @Nullable
    public final Object initIfNeeded(@NotNull Context context, @NotNull Continuation continuation) {
        Object result = BuildersKt.withContext(Dispatchers.getIO(), new InitIfNeededJob(context, null), continuation);
        // Returns the suspension marker unchanged so the caller suspends. Any other result is
        // replaced with Unit, since initialization has no value to report.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    /**
     * Coroutine body that loads both preference stores from the given context the first time it
     * runs.
     */
    @DebugMetadata(c = "com.appodeal.consent.cache.PrivacyPreferences$initIfNeed$2", f = "PrivacyPreferences.kt", l = {}, m = "invokeSuspend")
    final class InitIfNeededJob extends SuspendLambda implements Function2 {
        // Used only to open the two stores.
        private final Context context;

        @Override
        public final Object invoke(Object scope, Object p) {
            return ((InitIfNeededJob) create((CoroutineScope) scope, (Continuation) p)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        @Nullable
        public final Object invokeSuspend(@NotNull Object obj) {
            IntrinsicsKt.getCOROUTINE_SUSPENDED();
            ResultKt.throwOnFailure(obj);
            // Loads both preference stores only on the first call
            synchronized (PrivacyPreferences.this) {
            // The flag is checked inside the lock, so when two coroutines race, the second sees
            // the flag set by the first and only one loads the stores.
            if (!PrivacyPreferences.this.initialized.get()) {
                ConsentLogger.log("[PrivacyPreferences] - init", null);
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences sharedPreferences = context.getSharedPreferences("stack_consent_file", 0);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere\u2026ME, Context.MODE_PRIVATE)");
                PrivacyPreferences.this.consentPreferences = sharedPreferences;
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                Intrinsics.checkNotNullExpressionValue(defaultSharedPreferences, "getDefaultSharedPreferences(context)");
                PrivacyPreferences.this.iabPreferences = defaultSharedPreferences;
                // Set last so the flag never reports readiness while a store is still unassigned.
                PrivacyPreferences.this.initialized.set(true);
            }
            }
            return Unit.INSTANCE;
        }

        public InitIfNeededJob(Context context, Continuation continuation) {
            super(2, continuation);
            this.context = context;
        }

        @Override
        @NotNull
        public final Continuation create(@Nullable Object value, @NotNull Continuation continuation) {
            // Carries the same context into the new instance, for the fresh run that invoke
            // starts.
            return new InitIfNeededJob(context, continuation);
        }
    }
}
