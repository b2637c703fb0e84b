package EvriRen;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The local host name, and waiting on and waking a monitor without checked exceptions.
 */
final class HostNames
{
    private HostNames()
    {
    }

    static String getLocalHostName() throws UnknownHostException
    {
        return InetAddress.getLocalHost().getHostName();
    }

    /** Waits up to ms on the object, whose monitor the caller holds. */
    static void waitOn(Object monitor, int ms)
    {
        try
        {
            monitor.wait(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    static void notifyWaiting(Object monitor)
    {
        monitor.notifyAll();
    }
}
