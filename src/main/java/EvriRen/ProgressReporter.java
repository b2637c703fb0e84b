/*
 * Callback for progress given as a position and total, or as a status with a message.
 */
package EvriRen;

public interface ProgressReporter {
    void report(long current, int total);
    
    void report(int status, String message);
}
