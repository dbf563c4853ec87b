/*
 * Indexes CA certificates by subject name and resolves a certificate's issuer from among them. The
 * constructor groups the supplied certificates into insertion-ordered sets keyed by subject
 * principal. map looks up the set for the certificate's issuer principal and checks the signature
 * against each candidate's public key in that order. Equality and hashing depend only on this
 * grouped map, so two indexes built from the same certificates compare equal.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public final class CertificateIndex implements CertificateMapper {
    /**
     * Several CAs can share one subject name, so each key holds a set. Equal certificates passed
     * twice collapse into a single entry.
     */
    public final Map<X500Principal, Set<X509Certificate>> issuerMap;

    public CertificateIndex(X509Certificate... caCerts) {
        this.issuerMap = new LinkedHashMap<>();

        for (X509Certificate caCert: caCerts) {
            X500Principal subject = caCert.getSubjectX500Principal();
            Set<X509Certificate> subjectCerts = this.issuerMap.get(subject);
            if (subjectCerts == null) {
                subjectCerts = new LinkedHashSet<>();
                this.issuerMap.put(subject, subjectCerts);
            }

            subjectCerts.add(caCert);
        }
    }

    @Override
    public boolean equals(Object o) {
        return (o == this) || ((o instanceof CertificateIndex) && Intrinsics.areEqual(((CertificateIndex) o).issuerMap, this.issuerMap));
    }

    @Override
    public int hashCode() {
        return this.issuerMap.hashCode();
    }

    @Override
    public X509Certificate map(X509Certificate cert) {
        X500Principal issuer = cert.getIssuerX500Principal();

        Set<X509Certificate> issuerCandidates = this.issuerMap.get(issuer);
        // No certificate has a subject matching this issuer name, so no issuer can be found.
        if (issuerCandidates == null) {
            return null;
        }

        // The issuer is the first candidate whose public key verifies the certificate's signature.
        for (X509Certificate issuerCandidate : issuerCandidates) {
            boolean signatureMatch = false;

            try {
                cert.verify(issuerCandidate.getPublicKey());
                signatureMatch = true;
            } catch (Exception ignored) {
                // A wrong key or a bad signature makes verify throw, and the loop moves on to the
                // next candidate instead of failing the whole lookup.
                continue;
            }

            if (signatureMatch) {
                return issuerCandidate;
            }
        }

        return null;
    }
}
