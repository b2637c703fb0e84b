package EvriRen;

import java.nio.charset.StandardCharsets;

/**
 * Helpers for parameter values.
 */
final class ParamUtil
{
    private ParamUtil()
    {
    }

    /** A password or other text as UTF-8 bytes. */
    static byte[] toBytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** The parts of s between the separators. */
    static String[] split(String s, String separator)
    {
        return StringUtils.split(s, false, separator);
    }
}
