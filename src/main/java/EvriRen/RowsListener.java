/*
 * Extends ServiceListener with a callback that receives each row's index and values.
 */
package EvriRen;

public interface RowsListener extends ServiceListener
{
    void onRow(final int index, final String[] values);
}
