/*
 * Contract for mapping one X509 certificate to another, one certificate per call.
 */
package app.core;

import java.security.cert.X509Certificate;

public interface CertificateMapper {
    X509Certificate map(X509Certificate certificate);
}
