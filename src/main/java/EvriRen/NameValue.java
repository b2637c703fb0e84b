/*
 * Parses one "name=value" expression with an optional numeric index in brackets, stripping quotes
 * from the value without resolving escapes. The index is converted to an int in the constructor,
 * and the getters convert the value to boolean, int or long.
 */
package EvriRen;

public class NameValue {

    private String name = "";
    private String value = "";
    private boolean bareFlag = false;
    private int arrayIndex = -1;
    
    public NameValue(String exp) {
        if (exp == null || exp.length() == 0) {
            // Do nothing
            return;
        }
        
        // Parse name/value
        int eq = exp.indexOf('=');
        // No '=' makes a bare flag whose name is the trimmed input and whose value is empty.
        if (eq == -1) {
            bareFlag = true;
            name = exp.trim();
        }
        else {
            name = exp.substring(0, eq).trim();
            if (eq < exp.length() - 1) {
                value = exp.substring(eq + 1).trim();
            }
            
            // A leading quote is removed, and a trailing one only if present; backslashes stay as
            // written.
            if (value.startsWith("\"")) {
                // Strip quotes
                int len = value.length();
                if (len > 1 && value.charAt(len - 1) == '"') {
                    len--;
                }
                value = value.substring(1, len);
            }
        }
        
        // Parse array, if any
        int lb = name.indexOf('[');
        if (lb != -1) {
            int rb = name.indexOf(']', lb);
            if (rb < 0) {
                rb = name.length();
            }
            
            // Empty brackets as in "x[]" leave the index at -1; "x[3]" gives 3, and a non-numeric
            // index makes the constructor throw NumberFormatException.
            if (rb > lb + 1) {
                arrayIndex = Integer.parseInt(name.substring(lb + 1, rb));
            }
            
            // The bracket part is removed from the name, keeping any text after ']': "a[1]b"
            // becomes "ab".
            name = name.substring(0, lb) + (rb == name.length() ? "" : name.substring(rb + 1));
        }
    }
    
    public int getIndex() {
        return arrayIndex;
    }
    
    public boolean isFlag() {
        return bareFlag;
    }
    
    public boolean matches(String otherName) {
        return ByteArrays.matchesName(name, otherName);
    }
    
    public String getName() {
        return name;
    }
    
    public String getValue() {
        return value;
    }
    
    public String getRawValue() {
        return value;
    }
    
    /**
     * Only 1/yes/true and 0/no/false, in any case, are accepted; other text throws NtlmException
     * 202.
     */
    public boolean getBoolean() throws NtlmException {
        String valLower = value.toLowerCase().trim();
        
        if (valLower.equals("1") || valLower.equals("yes") || valLower.equals("true")) {
            return true;
        }
        else if (valLower.equals("0") || valLower.equals("no") || valLower.equals("false")) {
            return false;
        }
        else {
            throw new NtlmException(202, "Error parsing boolean value \"" + name + "\": [" + value + "]");
        }
    }
    
    public int getInt() throws NtlmException {
        String valLower = value.toLowerCase().trim();
        
        try {
            // Hex after "0x" is parsed as a long and cast, keeping only its low 32 bits; any parse
            // failure becomes NtlmException 202.
            if (valLower.startsWith("0x")) {
                return (int)ByteArrays.parseHexLong(valLower.substring(2));
            }
            else {
                return Integer.parseInt(valLower);
            }
        }
        catch (Exception e) {
            throw new NtlmException(202, "Error parsing integer value \"" + name + "\": [" + value + "]");
        }
    }
    
    public long getLong() throws NtlmException {
        String valLower = value.toLowerCase().trim();
        
        try {
            if (valLower.startsWith("0x")) {
                return ByteArrays.parseHexLong(valLower.substring(2));
            }
            else {
                return Long.parseLong(valLower);
            }
        }
        catch (Exception e) {
            throw new NtlmException(202, "Error parsing long value \"" + name + "\": [" + value + "]");
        }
    }
}
