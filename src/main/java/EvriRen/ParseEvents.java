package EvriRen;

/**
 * Parse callbacks. Every event except onRecord carries an index.
 */
public interface ParseEvents {
    public void onRecord(String lead, int id, String trail);

    public void onField(int index, String data);

    public void onGroup(int index, String data);

    public void onSkip(int index);

    public void onRange(int index, long contLen, int chunkSize);

    public void onRestart(int index);
}
