/*
 * Declares a writer for coded events, entries, warnings and errors, raw data and user records,
 * with calls to flush per name and to finish.
 */
package EvriRen;

public interface ProtocolWriter
{
    void writeEvent(final int code, final String message);
    
    void writeEntry(final String domain, final int code, final String message);
    
    void writeData(final byte[] data, final boolean flag);
    
    void writeWarning(final int code, final String message);
    
    void writeError(final int code, final String message);
    
    void finish();
    
    void writeRecord(final byte[] data, final String first, final String second, final String third, final boolean[] flags);
    
    void flush(final String name);
}
