package EvriRen;

import java.util.Vector;

/**
 * The HeaderParser class contains methods used to parse HTTP headers.
 * 
 */
class HeaderParser {

    /**
     * Tests whether a character is whitespace.
     * 
     * @param ch
     *                   Character to be tested.
     * @return True/false value indicating whether the specified character is whitespace or not.
     */
    private static boolean isWhitespace(char ch) {
        // Only space and tab count. CR and LF are never whitespace here.
        return ch == ' ' || ch == '\t';
    }

    /**
     * Parses HTTP headers from a String format into a vector of HttpHeader objects.
     * 
     * @param headers
     *                    The vector in which to place the parsed headers.
     * @param str
     *                    The String from which to pull the headers.
     */
    public static void parseHeaders(Vector headers, String str) {

        // Initialize all objects.
        headers.clear();

        // The vector is cleared first, so null or empty input leaves it empty.
        if (str == null || str.length() == 0)
            return;

        int ind = 0;
        while (ind < str.length()) {
            String line = "";
            char ch;

            // Find the end of the current line.
            while (ind < str.length()) {
                // A CRLF followed by space or tab continues the field. That CRLF stays inside the
                // line.
                int pos = str.indexOf("\r\n", ind);
                if (pos == -1) {
                    // Reached the end of the String here.
                    line += str.substring(ind);
                    ind = str.length();
                    break;
                }

                // Add this line to the total.
                line += str.substring(ind, pos);
                // Skips the two-character CRLF.
                ind = pos + 2;

                // If the next line starts with a whitespace character, then this
                // field continues to the next line.
                if (ind == str.length()) {
                    // We have reached the end of the string.
                    break;
                } else if (isWhitespace(str.charAt(ind))) {
                    // Continuation line. Keep searching.
                    line += "\r\n";
                } else {
                    break;
                }
            }

            // Skip any blank lines.
            if (line.length() == 0)
                continue;

            // Find the colon in this line.
            boolean quoted = false;
            // Colons inside double quotes are ignored. The line "a:b": c gives the name "a:b" in
            // quotes and the value c.
            int endOfName = 0;
            while (endOfName < line.length()) {
                ch = line.charAt(endOfName);

                // Toggle the "in quotes" flag when we find one.
                if (ch == '"')
                    quoted = !quoted;

                // If the colon isn't quoted, then it is the end of the header name.
                if (ch == ':' && !quoted)
                    break;
                endOfName++;
            }

            // Lines without an unquoted colon are dropped.
            if (endOfName >= line.length()) {
                // No colon in this line.
                continue;
            }

            // Grab the trimmed header name.
            String name = line.substring(0, endOfName++).trim();

            // Find the start of the value.
            int startOfValue = endOfName;
            // Leading blanks are skipped and the value is then trimmed at both ends.
            while (startOfValue < line.length() && isWhitespace(line.charAt(startOfValue)))
                startOfValue++;

            // Grab the complete line of data, and split out the header/value pair.
            String value = line.substring(startOfValue).trim();

            // Store the header in the headers list.
            if (name.length() == 0) {
                // Continuation header. Just add to the value.
                ((HttpHeader) headers.lastElement()).appendValue(value);
            } else {
                headers.addElement(new HttpHeader(name, value));
            }
        }
    }

    /**
     * Creates the text required for transmitting headers to an output stream.
     * 
     * @param headers
     *                    The vector contaiing the headers to transfer.
     * @return The formatted String of headers.
     */
    public static String format(Vector headers) {

        // Print each header as a line in the output stream.
        String ret = "";
        // Each header becomes "Name: value" plus CRLF. ("Host","x") gives "Host: x\r\n".
        for (int i = 0; i < headers.size(); i++) {
            HttpHeader header = (HttpHeader) headers.elementAt(i);
            if (header.getName().length() > 0)
                ret += header.getName() + ":";
            // An empty name is written as " value" with no colon.
            ret += " " + header.getValue() + "\r\n";
        }
        return ret;
    }

    /**
     * Attempts to find a header in a vector of headers.
     * 
     * @param name
     *                    The name of the header to find.
     * @return True/False value indicating whether or not the vector contains this header.
     */
    public static boolean containsHeader(Vector headers, String name) {
        // Match test is left to HttpHeader.hasName.
        for (int i = 0; i < headers.size(); i++) {
            HttpHeader header = (HttpHeader) headers.elementAt(i);
            if (header.hasName(name))
                return true;
        }

        return false;
    }

    /**
     * Attempts to find and return a specific header from a vector of headers. Returns null if the headers vector is null.
     * 
     * @param name
     *                    The name of the header to find.
     * @return The header with the specified name, or null if the header was not found.
     */
    public static HttpHeader findHeader(Vector headers, String name) {
        if (headers == null)
            return null;

        // Returns the first match, so a repeated header yields its first occurrence.
        for (int i = 0; i < headers.size(); i++) {
            HttpHeader header = (HttpHeader) headers.elementAt(i);
            if (header.hasName(name))
                return header;
        }
        return null;
    }

    /**
     * Searches the vector of headers for a header with the given name, and return its value.
     * 
     * @param name
     *                    The name of the header to find.
     * @return The value of the header. Returns an empty string if the header was not found.
     */
    public static String getHeaderValue(Vector headers, String name) {
        // Missing header and null vector both return "".
        HttpHeader header = findHeader(headers, name);
        if (header == null)
            return "";
        return header.getValue();
    }

    /**
     * Converts from multi-line format to single-line format.
     * 
     * @param str
     *                    The string of headers to unfold.
     * @return The formatted String.
     */
    public static String unfold(String str) {

        // Join continuation lines with the line before them.
        String ret = "";
        // A CRLF before whitespace is removed and the whitespace kept. "A: 1\r\n 2\r\nB: 3" gives
        // "A: 1 2\r\nB: 3".
        int ind = 0;
        while (ind < str.length()) {
            int pos = str.indexOf("\r\n", ind);
            if (pos < 0) {
                // No more line breaks. Append remainder of string.
                ret += str.substring(ind);
                ind = str.length();
                break;
            }

            // Add headers up to the line break.
            ret += str.substring(ind, pos);
            // A CRLF ending the string is dropped, so "A\r\n" gives "A".
            ind = pos + 2;

            // If the next line starts with a whitespace character, then this
            // field continues to the next line.
            if (ind < str.length() && !isWhitespace(str.charAt(ind)))
                ret += "\r\n";
        }
        return ret;
    }
}
