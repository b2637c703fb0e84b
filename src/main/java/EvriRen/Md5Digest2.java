package EvriRen;

/**
 * MD5 under the name NTLM uses.
 */
class Md5Digest2 extends Md5Digest
{
    Md5Digest2() throws HashException
    {
    }
}
