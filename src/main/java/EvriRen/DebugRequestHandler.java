/*
 * Writes an adapter context's input, output and result tables to its log when the settings mode is
 * "debug".
 */
package EvriRen;

public class DebugRequestHandler
implements RequestHandler
{

    // In debug mode, writes out the context's tables; failures are ignored.
    public void handle(AdapterContext adapterContext)
    {
        // The null check comes first, and the comparison is case-sensitive.
        String mode = adapterContext.settings.mode;
        if (mode != null && mode.equals("debug"))
        {
            try
            {
                // One try covers all three calls, so a failure skips the tables after it.
                adapterContext.logTable(adapterContext.getInputTable());
                adapterContext.logTable(adapterContext.getOutputTable());
                adapterContext.logTable(adapterContext.getResultTable());
            }
            catch (ExchangeException exception)
            {
            }
        }
    }
}
