/*
 * Indexes CA certificates by subject name so that a certificate's issuer can be found by issuer
 * name and then confirmed by signature. The constructor groups the given certificates into
 * insertion-ordered sets keyed by subject principal, so repeats collapse and several CAs can share
 * one name. The lookup takes the group for the certificate's issuer name and returns the first
 * member whose public key verifies it, or null. Equality and hashing depend on the map alone.
 */
package app.security.pinning;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import checks.Checks;

public final class CaCertTrustIndex implements TrustRootIndex {
    /**
     * Maps each subject X500Principal to the set of CA certificates that carry that subject.
     */
    public final LinkedHashMap certsByIssuer;

    public CaCertTrustIndex(X509Certificate... caCerts) {
        Checks.checkParameterIsNotNull(caCerts, "caCerts");
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (X509Certificate x509Certificate : caCerts) {
            X500Principal subjectX500Principal = x509Certificate.getSubjectX500Principal();
            Checks.checkExpressionValueIsNotNull(subjectX500Principal, "caCert.subjectX500Principal");
            Object certs = linkedHashMap.get(subjectX500Principal);
            if (certs == null) {
                certs = new LinkedHashSet();
                linkedHashMap.put(subjectX500Principal, certs);
            }
            ((Set) certs).add(x509Certificate);
        }
        this.certsByIssuer = linkedHashMap;
    }

    @Override
    public final X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        Checks.checkParameterIsNotNull(cert, "cert");
        Iterable candidates = (Set) this.certsByIssuer.get(cert.getIssuerX500Principal());
        // No CA has a subject equal to this issuer name, so there is no issuer to return.
        if (candidates == null) {
            return null;
        }
        for (Object candidate : candidates) {
            X509Certificate caCert = (X509Certificate) candidate;
            boolean verified = false;
            try {
                // verify throws when the signature does not match this key, so only a call that
                // returns normally selects the candidate.
                cert.verify(caCert.getPublicKey());
                verified = true;
            } catch (Exception e) {
                // not signed by this candidate; try the next one
            }
            if (verified) {
                return caCert;
            }
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        if ((other instanceof CaCertTrustIndex) && Checks.areEqual(((CaCertTrustIndex) other).certsByIssuer, this.certsByIssuer)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.certsByIssuer.hashCode();
    }
}
