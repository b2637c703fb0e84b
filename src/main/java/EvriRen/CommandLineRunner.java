package EvriRen;

/** Parses the jar's command line and runs the daemon. */
public class CommandLineRunner {

  public static final String NODE_ID_OPTION = "-nodeid";
  public static final String VERSION_OPTION = "-version";
  public static final String INSTALL_LICENSE_OPTION = "-license";

  public static CommandLineOptions parseArguments(String[] args) {
    return new CommandLineOptions(args);
  }

  /** Starts the daemon with the options as its argument string; it runs until stopped. */
  public static void runDaemon(ServiceDaemon daemon, CommandLineOptions options, String productName)
      throws Exception {
    System.out.println(productName);
    daemon.start(options.toArgs());
  }
}
