package EvriRen;

public class DebugRequestHandler
implements RequestHandler
{

    // In debug mode, writes out the context's tables; failures are ignored.
    public void handle(AdapterContext adapterContext)
    {
        String mode = adapterContext.settings.mode;
        if (mode != null && mode.equals("debug"))
        {
            DataTable inputTable;
            DataTable outputTable;
            DataTable resultTable;
            inputTable = adapterContext.getInputTable();
            outputTable = adapterContext.getOutputTable();
            resultTable = adapterContext.getResultTable();
            try
            {
                adapterContext.logTable(inputTable);
                adapterContext.logTable(outputTable);
                adapterContext.logTable(resultTable);
                return;
            }
            catch (ExchangeException exception)
            {
                return;
            }
        }
    }
}
