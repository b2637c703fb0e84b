package EvriRen;

/**
 * Running checksum whose value is also read as bytes, most significant first.
 */
interface Checksum extends ByteChecksum {
    long computeValue();

    byte[] toBytes();

    default long getValue() {
        return computeValue();
    }

    default byte[] getDigest() {
        return toBytes();
    }
}
