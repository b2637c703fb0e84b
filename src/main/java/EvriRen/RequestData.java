package EvriRen;

import java.util.Arrays;

/** The payload of one packet from a client of the SQL service, read in order (integers little-endian). */
class RequestData {

  private final byte[] data;
  private int pos;

  RequestData(byte[] data, int pos) {
    this.data = data;
    this.pos = pos;
  }

  long readLong(int n) {
    long v = 0;
    for (int i = 0; i < n; i++) v |= (data[pos++] & 0xffL) << (8 * i);
    return v;
  }

  int readInt(int n) {
    return (int) readLong(n);
  }

  /** A length-encoded integer. */
  long readLength() {
    int first = readInt(1);
    if (first < 0xfb) return first;
    return readLong(first == 0xfc ? 2 : first == 0xfd ? 3 : 8);
  }

  byte[] readBytes(int n) {
    byte[] b = Arrays.copyOfRange(data, pos, pos + n);
    pos += n;
    return b;
  }

  /** A length-encoded string. */
  byte[] readLengthBytes() {
    return readBytes((int) readLength());
  }

  /** A string ended by a zero byte (or by the end of the packet). */
  byte[] readZeroEnded() {
    int end = pos;
    while (end < data.length && data[end] != 0) end++;
    byte[] b = readBytes(end - pos);
    if (pos < data.length) pos++;
    return b;
  }

  byte[] readRest() {
    return readBytes(data.length - pos);
  }
}
