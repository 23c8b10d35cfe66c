package app.security.pinning;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Subclasses report an unacceptable chain by throwing SSLPeerUnverifiedException.
 */
public abstract class CertificateChainCleaner {
  /** Returns a cleaned chain for {@code chain}. */
  public abstract List clean(String hostname,
		  List chain) throws SSLPeerUnverifiedException;
}
