/*
 * Each invoke builds a new OrtbInstance over a fresh ByteCodec, so only one instance is shared
 * because OrtbSharedInstances caches the result in its lazy holder.
 */
package com.moloco.sdk.internal.ortb;

import com.moloco.sdk.internal.ByteCodec;

import app.core.kf3;

import kotlin.jvm.functions.Function0;

/**
 * @suppress
 * Creates the shared OrtbInstance.
 */
public final class OrtbSharedInstanceFactory extends kf3 implements Function0 {
    public static final OrtbSharedInstanceFactory INSTANCE = new OrtbSharedInstanceFactory();

    @Override
    public final OrtbInstance invoke() {
        return new OrtbInstance(ByteCodec.create());
    }

    public OrtbSharedInstanceFactory() {
        super(0);
    }
}
