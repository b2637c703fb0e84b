package EvriRen;

/**
 * The base of the driver's daemon: checks the licence type, then runs the service that serves
 * the driver's SQL to clients on this machine.
 */
public class ServiceDaemon {

  /** Set when the key check grants a trial run. */
  protected boolean trial;

  /** Refuses a licence type that does not allow the service; no licence type names none. */
  protected void checkLicense(String licenseType, String productName) throws Exception {
    if (licenseType == null || licenseType.length() == 0) {
      throw new Exception("No license for " + productName + " is installed on this machine.");
    }
  }

  /** Runs the service with the daemon's command line arguments until it is stopped. */
  public void start(String args) throws Exception {
    throw new Exception("The service is not part of this build.");
  }
}
