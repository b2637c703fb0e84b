package cdata.jdbc.exchange;

import EvriRen.RuntimeKeyChecker;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * Installs a licence from the command line: asks for name, e-mail and key on the reader it is
 * given, then checks the key with the driver's licence check, which refuses any key.
 */
public class exchange2015LicenseInstaller {

  private BufferedReader reader;

  public void setResponseReader(Reader reader) {
    this.reader = new BufferedReader(reader);
  }

  public void install() throws Exception {
    ask("Name: ");
    ask("Email: ");
    String key = ask("License key: ");
    RuntimeKeyChecker.checkRuntimeKey(13, getClass(), key, new int[1]);
  }

  private String ask(String prompt) throws Exception {
    System.out.print(prompt);
    System.out.flush();
    String answer = reader.readLine();
    return answer == null ? "" : answer.trim();
  }
}
