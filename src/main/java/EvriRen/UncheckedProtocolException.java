package EvriRen;

/**
 * Carries a ProtocolException out of the property-style members of ExchangeProxyConfig.
 */
public class UncheckedProtocolException extends RuntimeException {
	public UncheckedProtocolException(ProtocolException cause) {
		super(cause.getMessage(), cause);
	}
}
