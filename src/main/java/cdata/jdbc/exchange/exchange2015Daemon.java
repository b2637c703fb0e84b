/*
 * Starts the service daemon after a runtime key check. A positive status from the check marks the
 * daemon as trial and skips checkLicense; otherwise, the license type is checked first.
 */
package cdata.jdbc.exchange;

import EvriRen.RuntimeKeyChecker;
import EvriRen.ServiceDaemon;
import EvriRen.LicenseInfo;

public class exchange2015Daemon extends ServiceDaemon {

  @Override
  public void start(String args) throws Exception {

    int[] st = new int[1];
    RuntimeKeyChecker.checkRuntimeKey(13, this.getClass(), (String) null, st);
    String type = LicenseInfo.LIC_TYPE_OF_LICENSE(RuntimeKeyChecker.GetMachineKey());
    if (st[0] > 0) {
      trial = true;
    } else {
      checkLicense(type, "Acme JDBC Driver For Exchange 2015");
    }

    super.start(args);
  }

}
