/*
 * Performs one HTTP request and streams a successful response body into a given file, returning a
 * Result. enqueue merges the headers, encodes the body and opens the connection inside a
 * cancellable suspension. fetchToFile then sends the request, maps non-2xx codes to error kinds
 * and reads the consent status and CMP type from response headers. A shared connection reference
 * lets a cancellation disconnect the blocking call.
 */
package com.appodeal.consent.networking

import com.appodeal.ads.ext.asFailure
import com.appodeal.ads.ext.asSuccess
import com.appodeal.ads.network.encoders.RequestDataEncoder
import com.appodeal.ads.network.encoders.ext.encodeWith
import com.appodeal.consent.CmpType
import com.appodeal.consent.ConsentManagerError
import com.appodeal.consent.ConsentStatus
import com.appodeal.consent.logger.ConsentLogger
import java.io.BufferedOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

internal class FileLoaderImpl(
    private val headers: Map<String, List<String>>,
    private val encoders: List<RequestDataEncoder>,
) {

    suspend fun enqueue(
        method: String,
        url: String,
        body: ByteArray?,
        callTimeoutMillis: Long,
        connectTimeoutMillis: Long,
        file: File,
    ): Result<InfoUpdateResponse> {
        // The body is logged before encoding, decoded as UTF-8; a null body logs as empty text.
        ConsentLogger.log("[FileLoader] --> $method $url, request body: ${body.orEmpty().decodeToString()}", null)

        // Because map plus is used, a later encoder's header replaces an earlier one with the same
        // name.
        val encoderHeaders = encoders.fold(emptyMap<String, List<String>>()) { acc, encoder ->
            acc + encoder.headers
        }
        // Values of headers already set by the encoders are merged without duplicates
        val mutableHeaders = LinkedHashMap<String, List<String>>()
        mutableHeaders.putAll(encoderHeaders)
        // Example: the encoders give X to [a] and the constructor headers give X to [a, b], so the
        // merged entry is [a, b]. Names found only in the constructor map are copied unchanged.
        headers.forEach { (name, values) ->
            if (mutableHeaders.containsKey(name)) {
                mutableHeaders[name] = ((mutableHeaders[name] ?: emptyList()) + values).distinct()
            } else {
                mutableHeaders[name] = values
            }
        }
        val requestHeaders = mutableHeaders.toMap()

        // The cancellation handler reaches the connection through this reference, because the
        // connection is created only inside the suspension block.
        val connectionRef = Ref.ObjectRef<HttpURLConnection?>()
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation(DisconnectOnCancel(connectionRef))

            // The block runs synchronously on the caller's thread, so the request blocks that
            // thread. A cancellation from elsewhere disconnects the connection through the
            // handler.
            val result: Result<InfoUpdateResponse> = try {
                val connection = URL(url).openConnection() as? HttpURLConnection
                    ?: error("Connection is not an HttpURLConnection")
                connectionRef.element = connection

                val payload = body?.encodeWith(encoders)
                fetchToFile(
                    connection = connection,
                    method = method,
                    body = payload,
                    headers = requestHeaders,
                    file = file,
                    callTimeoutMillis = callTimeoutMillis,
                    connectTimeoutMillis = connectTimeoutMillis,
                )
            } catch (error: Exception) {
                // Failures that fetchToFile does not return itself end up here, such as a
                // malformed URL, a non-HTTP connection or a failure while encoding the body.
                Result.failure(ConsentManagerError.RequestError(cause = error))
            } finally {
                // The connection is disconnected after every attempt; by then the response has
                // already been copied to the file.
                connectionRef.element?.disconnect()
            }

            // The result is delivered only if the coroutine was not cancelled in the meantime.
            if (continuation.isActive) {
                continuation.resume(result)
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun fetchToFile(
        connection: URLConnection,
        method: String,
        body: ByteArray?,
        headers: Map<String, List<String>>,
        file: File,
        callTimeoutMillis: Long,
        connectTimeoutMillis: Long,
    ): Result<InfoUpdateResponse> {
        return try {
            connection.apply {
                // Both timeouts are in milliseconds; the read timeout limits each wait for data,
                // not the whole call.
                connectTimeout = connectTimeoutMillis.toInt()
                readTimeout = callTimeoutMillis.toInt()
                (this as? HttpURLConnection)?.requestMethod = method
                // Several values for one header are sent as a single property joined by
                // semicolons.
                headers.forEach { (key, values) ->
                    setRequestProperty(key, values.joinToString(";"))
                }

                body?.let {
                    doOutput = true
                    var output: BufferedOutputStream? = null
                    try {
                        output = BufferedOutputStream(connection.outputStream)
                        output.write(it)
                    } catch (error: Exception) {
                        // This error escapes the apply block and is returned unchanged as a failed
                        // Result by the outer catch.
                        throw ConsentManagerError.RequestError(cause = error)
                    } finally {
                        output?.flush()
                        output?.close()
                    }
                }
            }

            // Opening the file truncates it before the response code is known, so an error
            // response leaves it empty.
            file.outputStream().use { fileOutputStream ->
                try {
                    val responseCode = (connection as? HttpURLConnection)?.responseCode ?: -1
                    val isSuccessful = responseCode == 200 || responseCode in 201 until 300
                    ConsentLogger.log("[FileLoader] <-- $method $responseCode ${connection.url}", null)

                    if (!isSuccessful) {
                        val errorMessage = "Response code: $responseCode"
                        // Example: 404 gives RequestError and 503 gives ServerError. Any other
                        // non-2xx code gives InternalError, including -1 from a non-HTTP
                        // connection.
                        return when (responseCode) {
                            in 400..499 -> ConsentManagerError.RequestError(errorMessage)
                            in 500..599 -> ConsentManagerError.ServerError(errorMessage)
                            else -> ConsentManagerError.InternalError(errorMessage)
                        }.asFailure()
                    }

                    val headers = connection.headerFields ?: emptyMap()
                    // A missing header, or a value that matches no statusName, falls back to
                    // Unknown; only the header's first value is checked. The CMP type below
                    // follows the same rule, falling back to None.
                    val consentStatusString = headers["X-ConsentStatus"]?.firstOrNull()
                    val status = ConsentStatus.values().firstOrNull { it.statusName == consentStatusString }
                        ?: ConsentStatus.Unknown

                    val cmpTypeString = headers["X-CMP-Type"]?.firstOrNull()
                    val cmpType = CmpType.values().firstOrNull { it.typeName == cmpTypeString }
                        ?: CmpType.None

                    connection.inputStream.use { inputStream ->
                        try {
                            // The copy uses 1024-byte chunks. A failure returns a RequestError
                            // naming the method, code and URL, and the use blocks close both
                            // streams.
                            inputStream.copyTo(fileOutputStream, 1024)
                        } catch (error: Throwable) {
                            val errorMessage = "$method $responseCode ${connection.url}"
                            ConsentLogger.log("[FileLoader] <-- $errorMessage", error)
                            return ConsentManagerError.RequestError(errorMessage, error).asFailure()
                        }
                    }

                    val response = InfoUpdateResponse(status, cmpType)
                    response.asSuccess()
                } catch (error: Exception) {
                    val errorMessage = "$method ${connection.url}"
                    ConsentLogger.log("[FileLoader] <-- $errorMessage", error)
                    // A failure while reading the response code or headers becomes a RequestError
                    // with the cause attached.
                    ConsentManagerError.RequestError(errorMessage, error).asFailure()
                }
            }
        } catch (error: Throwable) {
            // Anything else, such as a failure to open the file or the body-write error, is
            // returned as a failure instead of being thrown.
            Result.failure(error)
        }
    }
}
