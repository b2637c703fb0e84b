/*
 * Appends one timestamped line per call to the file at path, opening the file in append mode and
 * closing it again each time. log is synchronized, so calls on one Logger run one at a time.
 */
package EvriRen;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends log entries to a file, each with its time and level.
 */
public class Logger {
  private final String path;

  private Logger(String path) {
    this.path = path;
  }

  public static Logger forFile(String path) {
    return new Logger(path);
  }

  public synchronized void log(int level, String text) throws IOException {
    // A new formatter is made per call, so no SimpleDateFormat instance is shared between threads;
    // the stamp is in the default time zone, to the millisecond.
    String stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
    // Append mode keeps earlier entries. The stream is closed even when the write throws, and the
    // IOException reaches the caller.
    try (OutputStream out = new FileOutputStream(path, true)) {
      out.write(("[" + stamp + "] [" + level + "] " + text + System.lineSeparator()).getBytes(StandardCharsets.UTF_8));
    }
  }
}
