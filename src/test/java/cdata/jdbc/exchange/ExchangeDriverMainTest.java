/*
 * Starts the driver's main class as a child java process on the test classpath, feeding it
 * standard input and collecting its merged output and exit status. The tests check the version and
 * node id options, and check that the license prompt and daemon mode both end in a license error.
 */
package cdata.jdbc.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Runs the jar's main class in its own process, as the jar runs it. */
class ExchangeDriverMainTest {

  private int status;

  private String run(String input, String... args) throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    String[] cmd = new String[args.length + 4];
    cmd[0] = java;
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = ExchangeDriverMain.class.getName();
    System.arraycopy(args, 0, cmd, 4, args.length);
    // Standard error is merged into the output. Input is written and closed, so prompts that read
    // it see end of input. Output is read to the end before waitFor, so a full pipe cannot stall
    // the child.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    try (OutputStream in = p.getOutputStream()) {
      in.write(input.getBytes(StandardCharsets.UTF_8));
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream s = p.getInputStream()) {
      byte[] buf = new byte[4096];
      for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
    }
    status = p.waitFor();
    return out.toString("UTF-8");
  }

  @Test
  void versionOptionPrintsTheBuild() throws Exception {
    assertTrue(run("", "-version").contains("(Build: 15.0.5816.0)"));
    assertEquals(0, status);
  }

  @Test
  void nodeIdIsComputedAndStable() throws Exception {
    String first = run("", "-nodeid").trim();
    assertTrue(first.matches("[0-9A-F]{4}(-[0-9A-F]{4}){4}"), first);
    assertEquals(first, run("", "-NODEID").trim());
  }

  @Test
  void licenseInstallAsksAndRefusesEveryKey() throws Exception {
    // The three prompts print without line breaks, so the output starts with all of them followed
    // by Error:, and the exit status is 255.
    String out = run("Ann\nann@example.com\nABCD-1234\n", "-license");
    assertTrue(out.startsWith("Name: Email: License key: Error: "), out);
    assertEquals(255, status);
    assertTrue(run("", "-license").contains("Error: No valid license"));
    assertEquals(255, status);
  }

  @Test
  void daemonStopsAtTheLicenseCheck() throws Exception {
    String out = run("", "-port", "3306");
    assertTrue(out.contains("Error: No valid license"), out);
    assertEquals(255, status);
  }
}
