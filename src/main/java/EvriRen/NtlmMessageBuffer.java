package EvriRen;

/**
 * An NTLM message buffer, empty for writing or over received bytes for reading.
 */
class NtlmMessageBuffer extends NtlmMessage
{
    NtlmMessageBuffer()
    {
        super(new byte[64], 0);
    }

    NtlmMessageBuffer(byte[] received)
    {
        super(received, received.length);
    }
}
