package EvriRen;

/**
 * Receives SymmetricCipher's events: a status level with its text, and progress as total and new
 * bytes.
 */
public interface CipherListener
{
    void onEvent(int level, String code);

    void onProgress(long total, int amount);
}
