package EvriRen;

/**
 * Receives a cipher engine's status and progress; the members are those of StatusListener.
 */
public interface CipherEventHandler extends StatusListener
{
}
