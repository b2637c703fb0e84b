package EvriRen;

/**
 * Base of the HTTP authentication token mechanisms.
 */
abstract class AuthBase
{
    protected static final byte[] EMPTY_TOKEN = new byte[0];
}
