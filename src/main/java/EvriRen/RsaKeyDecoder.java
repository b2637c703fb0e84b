package EvriRen;

import java.math.BigInteger;

class RsaKeyDecoder extends RsaPrivateKey {
	// -- Constructor
	public RsaKeyDecoder(byte[] pem, String password) {
		// Any read failure in the outer header is reported as error 280.
		Asn1Reader seq2 = new Asn1Reader(pem);
		try {
			// Sequence
			seq2.readSequence();

			// object id
			seq2.readObjectId();
		} catch (Exception e) {
			throw new WrapperException(280, "Error decoding key: password was incorrect.");
		}

		byte[] data = seq2.readBytes();

		// A sequence here (tag bit 16) means the key is wrapped. Skip the inner header and read
		// the next element.
		if ((seq2.getTag() & 16) == 16) {
			Asn1Reader seq3 = new Asn1Reader(data);

			seq3.readValue();

			seq3.readInteger();

			data = seq2.readBytes();

			// An octet string (tag bit 4) holds the RSA key itself. Re-parse it from its own
			// header.
			if ((seq2.getTag() & 4) == 4) {
				seq2 = new Asn1Reader(data);

				// Sequence
				seq2.readSequence();

				// object id
				seq2.readObjectId();

				data = seq2.readBytes();
			}
		}

		// The modulus must be an ASN.1 INTEGER (tag 2).
		if ((seq2.getTag() & 2) != 2) {
			throw new WrapperException(280, "Unknown ASN.1 format for RSA key.");
		}

		try {
			// The integers are read in RSAPrivateKey field order, so reordering mismaps them. Sign
			// 1 keeps a leading high bit from turning a value negative.
			this.modulus = new BigInteger(1, data);
			this.publicExponent = new BigInteger(1, seq2.readBytes());
			this.privateExponent = new BigInteger(1, seq2.readBytes());
			this.prime1 = new BigInteger(1, seq2.readBytes());
			this.prime2 = new BigInteger(1, seq2.readBytes());
			this.exponent1 = new BigInteger(1, seq2.readBytes());
			this.exponent2 = new BigInteger(1, seq2.readBytes());
			this.coefficient = new BigInteger(1, seq2.readBytes());
		} catch (Exception e) {
			throw new WrapperException(280, "Error decoding key: password was incorrect.");
		}
		setPassword(password);
	}
}
