package EvriRen;

/**
 * Formats result rows.
 */
public interface ResultFormatter {

    /**
     * Formats a row using the given columns.
     * @param row
     * @param columns
     * @exception ServiceException
     */
    String formatRow(ResultRow row, String[] columns) throws ServiceException;

    /**
     * @return the formatter's output.
     */
    String getResult();
}
