/*
 * Reads RSA private key components from DER bytes into the inherited fields, then applies the
 * password. A failure in the first reads, or in any component read, is reported as an incorrect
 * password.
 */
package EvriRen;

import java.math.BigInteger;

class RsaKeyDecoder extends RsaPrivateKey {
	// -- Constructor
	public RsaKeyDecoder(byte[] pem, String password) {
		Asn1Reader reader = new Asn1Reader(pem);
		try {
			// Sequence
			reader.readSequence();

			// object id
			reader.readObjectId();
		} catch (Exception e) {
			throw new WrapperException(280, "Error decoding key: password was incorrect.");
		}

		byte[] data = reader.readBytes();

		// When the tag after the object id has bit 16 set, the code reads a nested value and
		// integer and then the reader's next element. If that element's tag has bit 4 set, it is
		// parsed again as a sequence with an object id to reach the key data.
		if ((reader.getTag() & 16) == 16) {
			Asn1Reader inner = new Asn1Reader(data);

			inner.readValue();

			inner.readInteger();

			data = reader.readBytes();

			if ((reader.getTag() & 4) == 4) {
				reader = new Asn1Reader(data);

				// Sequence
				reader.readSequence();

				// object id
				reader.readObjectId();

				data = reader.readBytes();
			}
		}

		// The final element's tag must have bit 2 set.
		if ((reader.getTag() & 2) != 2) {
			throw new WrapperException(280, "Unknown ASN.1 format for RSA key.");
		}

		try {
			// Signum 1 reads each array as an unsigned magnitude, so a leading 0xFF byte does not
			// make a component negative. The seven reads that follow must stay in this order.
			this.modulus = new BigInteger(1, data);
			this.publicExponent = new BigInteger(1, reader.readBytes());
			this.privateExponent = new BigInteger(1, reader.readBytes());
			this.prime1 = new BigInteger(1, reader.readBytes());
			this.prime2 = new BigInteger(1, reader.readBytes());
			this.exponent1 = new BigInteger(1, reader.readBytes());
			this.exponent2 = new BigInteger(1, reader.readBytes());
			this.coefficient = new BigInteger(1, reader.readBytes());
		} catch (Exception e) {
			throw new WrapperException(280, "Error decoding key: password was incorrect.");
		}
		setPassword(password);
	}
}
