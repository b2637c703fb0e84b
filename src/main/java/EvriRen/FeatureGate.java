/*
 * Maps integer feature numbers to on/off flags. isFeatureEnabled switches on the FEATURE_
 * constants, and two of its cases depend on isRssBusServer, which checks the SERVER_SOFTWARE
 * property of the current server context.
 */
package EvriRen;

public class FeatureGate {
    static final int FEATURE_9 = 9;

    static final int FEATURE_10 = 10;

    static final int FEATURE_4 = 4;

    public static final int FEATURE_12 = 12;

    static final int FEATURE_2 = 2;

    static final int FEATURE_3 = 3;

    static final int FEATURE_8 = 8;

    static final int FEATURE_1 = 1;

    static final int FEATURE_5 = 5;

    static final int FEATURE_7 = 7;

    static final int FEATURE_11 = 11;

    // true when the current server reports itself as the desktop server edition
    static boolean isRssBusServer() {
        ServerContext sc = ServerContextHolder.getContext();
        if (sc != null) {
            String server_software = sc.getProperties().getProperty("SERVER_SOFTWARE");
            // The prefix match is case-sensitive; with no server context the result is false.
            return server_software.startsWith("RSSBus Desktop Server");
        } else {
            return false;
        }
    }

    /**
     * Numbers without a case, such as 6, return false. FEATURE_1 and FEATURE_9 give opposite
     * answers for the same server check, and FEATURE_11 is always off.
     */
    static boolean isFeatureEnabled(int featureNumber) {

        boolean enabled = false;

        switch (featureNumber) {
            case FEATURE_1:
                enabled = !isRssBusServer();
                break;

            case FEATURE_2:
                enabled = true;
                break;

            case FEATURE_3:
                enabled = true;
                break;

            case FEATURE_4:
                enabled = true;
                break;

            case FEATURE_5:
                enabled = true;
                break;

            case FEATURE_7:
                enabled = true;
                break;

            case FEATURE_8:
                enabled = true;
                break;

            case FEATURE_9:
                enabled = isRssBusServer();
                break;

            case FEATURE_10:
                enabled = true;
                break;

            case FEATURE_11:
                enabled = false;
                break;

            case FEATURE_12:
                enabled = true;
                break;
        }

        return enabled;
    }
}
