/*
 * Supplies four shared EncodingHttpClient instances for JSON, protobuf, gzipped text and Base64
 * traffic, each built on the first call to its getter. Each one comes from a stateless singleton
 * factory that fixes a Content-Type header and two encoder lists. Kotlin's default lazy mode
 * initialises under a lock, so each client is built at most once and every caller shares that
 * instance.
 */
package com.appodeal.ads.network.httpclients;

import com.appodeal.ads.network.encoders.Base64RequestDataEncoder;
import com.appodeal.ads.network.encoders.GZIPRequestDataEncoder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class HttpClients {
    /**
     * Holders are created at class load, but no client exists until getValue first runs the
     * matching factory.
     */
    public static final Lazy<EncodingHttpClient> jsonClient = LazyKt.lazy(JsonClientFactory.INSTANCE);
    public static final Lazy<EncodingHttpClient> gzipTextClient = LazyKt.lazy(GzipTextClientFactory.INSTANCE);
    public static final Lazy<EncodingHttpClient> base64Client = LazyKt.lazy(Base64ClientFactory.INSTANCE);
    public static final Lazy<EncodingHttpClient> protobufClient = LazyKt.lazy(ProtobufClientFactory.INSTANCE);

    /**
     * Each getter just reads its Lazy, so the first call on any thread triggers construction.
     */
    public static final EncodingHttpClient getJson() {
        return jsonClient.getValue();
    }

    public static final EncodingHttpClient getProtobuf() {
        return protobufClient.getValue();
    }

    public static final EncodingHttpClient getBase64() {
        return base64Client.getValue();
    }

    public static final EncodingHttpClient getGzipText() {
        return gzipTextClient.getValue();
    }

    /**
     * Declares arity zero through Lambda and Function0, so LazyKt.lazy can call invoke with no
     * arguments.
     */
    public static final class JsonClientFactory extends Lambda<EncodingHttpClient>
            implements Function0<EncodingHttpClient> {
        public static final JsonClientFactory INSTANCE = new JsonClientFactory();

        @Override
        public final EncodingHttpClient invoke() {
            // JSON is the only client built with both encoder lists empty.
            return new EncodingHttpClient(
                    MapsKt.mapOf(TuplesKt.to("Content-Type", CollectionsKt.listOf("application/json; charset=UTF-8"))),
                    CollectionsKt.emptyList(), CollectionsKt.emptyList());
        }

        public JsonClientFactory() {
            // The arity passed here must match Function0, which takes zero parameters.
            super(0);
        }
    }

    public static final class ProtobufClientFactory extends Lambda<EncodingHttpClient>
            implements Function0<EncodingHttpClient> {
        public static final ProtobufClientFactory INSTANCE = new ProtobufClientFactory();

        @Override
        public final EncodingHttpClient invoke() {
            // The one shared GZIP encoder singleton fills both lists.
            GZIPRequestDataEncoder encoder = GZIPRequestDataEncoder.INSTANCE;
            return new EncodingHttpClient(
                    MapsKt.mapOf(TuplesKt.to("Content-Type", CollectionsKt.listOf("application/x-protobuf"))),
                    CollectionsKt.listOf(encoder), CollectionsKt.listOf(encoder));
        }

        public ProtobufClientFactory() {
            super(0);
        }
    }

    /** Request data is gzipped and then Base64-encoded; responses are only gunzipped. */
    public static final class Base64ClientFactory extends Lambda<EncodingHttpClient>
            implements Function0<EncodingHttpClient> {
        public static final Base64ClientFactory INSTANCE = new Base64ClientFactory();

        @Override
        public final EncodingHttpClient invoke() {
            GZIPRequestDataEncoder encoder = GZIPRequestDataEncoder.INSTANCE;
            // This client has the same Content-Type as the gzip text client and differs only by
            // the extra Base64 entry in the second list.
            return new EncodingHttpClient(
                    MapsKt.mapOf(TuplesKt.to("Content-Type", CollectionsKt.listOf("text/plain; charset=UTF-8"))),
                    CollectionsKt.listOf(encoder, Base64RequestDataEncoder.INSTANCE),
                    CollectionsKt.listOf(encoder));
        }

        public Base64ClientFactory() {
            super(0);
        }
    }

    public static final class GzipTextClientFactory extends Lambda<EncodingHttpClient>
            implements Function0<EncodingHttpClient> {
        public static final GzipTextClientFactory INSTANCE = new GzipTextClientFactory();

        @Override
        public final EncodingHttpClient invoke() {
            GZIPRequestDataEncoder encoder = GZIPRequestDataEncoder.INSTANCE;
            // Configured like the protobuf client apart from the text/plain Content-Type.
            return new EncodingHttpClient(
                    MapsKt.mapOf(TuplesKt.to("Content-Type", CollectionsKt.listOf("text/plain; charset=UTF-8"))),
                    CollectionsKt.listOf(encoder), CollectionsKt.listOf(encoder));
        }

        public GzipTextClientFactory() {
            super(0);
        }
    }
}
