package EvriRen;

/**
 * One AV_PAIR of an NTLM target info list (MS-NLMP 2.2.2.1); id 0 ends the list.
 */
class AvPair
{
    int avId;
    byte[] value;

    AvPair(NtlmMessage message)
    {
        avId = message.readInt16() & 0xffff;
        value = message.readBytes(message.readInt16() & 0xffff);
    }
}
