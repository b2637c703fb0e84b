package EvriRen;

import java.util.Hashtable;

/**
 * Used to create results from a row of metadata.
 */
abstract class ResultFactory
{
    /**
     * Builds one Result from one metadata row; any exception may propagate.
     */
    public abstract Result create(Hashtable<String, String> metadata) throws Exception;
}
