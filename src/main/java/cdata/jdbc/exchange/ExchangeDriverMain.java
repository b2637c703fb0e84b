package cdata.jdbc.exchange;

import EvriRen.RuntimeKeyChecker;
import EvriRen.CommandLineOptions;
import EvriRen.CommandLineRunner;

import java.io.InputStreamReader;

/**
 * Main class for the jar: prints the node id or the version, installs a
 * license, or otherwise runs the driver daemon with the given options.
 */
public class ExchangeDriverMain {

  /**
   * Runs the driver java application
   * 
   * @param args
   *          command line arguments
   */
  public static void main(String args[]) {
    // Options are checked in a fixed order: node id, version, then license install. Each one acts
    // and returns, and the daemon runs only when none of them is present.
    try {
      CommandLineOptions options = CommandLineRunner.parseArguments(args);

      if (options.hasOption(CommandLineRunner.NODE_ID_OPTION)) {
        System.out.println(RuntimeKeyChecker.LIC_GETNODEID());
        return;
      }

      if (options.hasOption(CommandLineRunner.VERSION_OPTION)) {
        System.out.println("\r\n" +
                "Acme JDBC Driver for Exchange 2015 (Build: 15.0.5816.0)" + "\r\n" +
                "Copyright (c) 2015 Acme Corp. - All rights reserved.");
        return;
      }

      if (options.hasOption(CommandLineRunner.INSTALL_LICENSE_OPTION)) {
        exchange2015LicenseInstaller installer = new exchange2015LicenseInstaller();
        installer.setResponseReader(new InputStreamReader(java.lang.System.in));
        installer.install();
        return;
      }

      CommandLineRunner.runDaemon(new exchange2015Daemon(), options,
          "Acme JDBC Driver For Exchange 2015"
          );

    } catch (Exception e) {
      // Any failure prints its message and ends the process with exit status -1.
      System.out.println("Error: " + e.getMessage());
      System.exit(-1);
    }
  }
}
