package EvriRen;

/**
 * Parse callbacks. Every event except onRecord carries index_1.
 */
public interface ParseEvents {
    public void onRecord(String lead, int id, String trail);

    public void onField(int index_1, String data);

    public void onGroup(int index_1, String data);

    public void onSkip(int index_1);

    public void onRange(int index_1, long contLen, int chunkSize);

    public void onRestart(int index_1);
}
