package EvriRen;

import java.util.ArrayList;

class ServiceRegistry
{
    private static ArrayList<ResultFactory> listeners = new ArrayList<ResultFactory>();

    public static void register(ResultFactory listener)
    {
        listeners.add(listener);
    }

    /**
     * Returns the first registered factory, or null when none is registered. Later registrations
     * are never returned.
     */
    public static ResultFactory peekFirst() throws Exception
    {
        if(listeners.size() > 0)
        {
            return listeners.get(0);
        }

        return null;
    }
}
