package EvriRen;

/**
 * Adds nothing to ProtocolBase; all behaviour is inherited.
 */
class ProtocolStub extends ProtocolBase {
	
}
