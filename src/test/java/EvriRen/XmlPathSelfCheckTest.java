/*
 * Runs the main method of XmlPathTest with standard output captured as UTF-8, and passes when the
 * printed report contains ALL PASS; the finally block restores System.out even if main throws.
 */
package EvriRen;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class XmlPathSelfCheckTest {
  @Test
  void selfCheckPrintsAllPass() throws Exception {
    PrintStream saved = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true, "UTF-8"));
    try {
      XmlPathTest.main(new String[0]);
    }
    finally {
      System.setOut(saved);
    }
    assertTrue(out.toString("UTF-8").contains("ALL PASS"));
  }
}
