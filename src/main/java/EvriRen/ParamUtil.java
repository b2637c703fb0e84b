package EvriRen;

/**
 * Helpers for parameter values; a password or other text as UTF-8 bytes is CodecUtil's toBytes.
 */
final class ParamUtil extends CodecUtil
{
    private ParamUtil()
    {
    }

    /** The parts of s between the separators. */
    static String[] split(String s, String separator)
    {
        return StringUtils.split(s, false, separator);
    }
}
