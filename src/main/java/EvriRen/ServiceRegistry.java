/*
 * Keeps a process-wide list of ResultFactory objects in registration order; peekFirst returns the
 * earliest one registered, or null when the list is empty.
 */
package EvriRen;

import java.util.ArrayList;

class ServiceRegistry
{
    private static ArrayList<ResultFactory> factories = new ArrayList<ResultFactory>();

    public static void register(ResultFactory factory)
    {
        factories.add(factory);
    }

    public static ResultFactory peekFirst() throws Exception
    {
        if(factories.size() > 0)
        {
            return factories.get(0);
        }

        return null;
    }
}
