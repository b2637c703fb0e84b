package EvriRen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Writes the packets of the SQL service to a client: builds one payload at a time (integers
 * little-endian) and sends it framed with its length and sequence number.
 */
class PacketWriter {

  /** The server status sent in OK and EOF packets: autocommit on. */
  static final int STATUS = 2;

  private final OutputStream out;
  private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

  /** The sequence number of the next packet. */
  int sequence;

  /** The client's character set number, and its charset, for the text sent. */
  int charsetCode = 45;
  Charset charset = StandardCharsets.UTF_8;

  PacketWriter(OutputStream out) {
    this.out = out;
  }

  PacketWriter number(long v, int n) {
    for (int i = 0; i < n; i++) payload.write((int) (v >>> (8 * i)));
    return this;
  }

  /** A length-encoded integer. */
  PacketWriter length(long v) {
    if (v < 0xfb) return number(v, 1);
    if (v < 0x10000) return number(0xfc, 1).number(v, 2);
    if (v < 0x1000000) return number(0xfd, 1).number(v, 3);
    return number(0xfe, 1).number(v, 8);
  }

  PacketWriter bytes(byte[] b) {
    payload.write(b, 0, b.length);
    return this;
  }

  /** A length-encoded string in the client's charset. */
  PacketWriter text(String s) {
    byte[] b = s == null ? new byte[0] : s.getBytes(charset);
    return length(b.length).bytes(b);
  }

  PacketWriter zeroEnded(String s) {
    return bytes(s.getBytes(StandardCharsets.UTF_8)).number(0, 1);
  }

  /** Sends the payload built so far as one packet. */
  void end() throws IOException {
    int n = payload.size();
    out.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) sequence++});
    payload.writeTo(out);
    payload.reset();
  }

  void ok(long affectedRows) throws IOException {
    number(0, 1).length(affectedRows).length(0).number(STATUS, 2).number(0, 2).end();
  }

  void eof() throws IOException {
    number(0xfe, 1).number(0, 2).number(STATUS, 2).end();
  }

  void error(int code, String message) throws IOException {
    number(0xff, 1).number(code, 2).bytes("#HY000".getBytes(StandardCharsets.US_ASCII));
    bytes(message.getBytes(charset)).end();
  }

  void flush() throws IOException {
    out.flush();
  }
}
