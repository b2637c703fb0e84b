/*
 * A callback interface that receives status codes with descriptions, and byte and call progress
 * counts.
 */
package EvriRen;

public interface StatusListener {
    public void onStatus(int pCode, String pDescription);

    public void onProgress(long pBytes, int pCalls);
}
