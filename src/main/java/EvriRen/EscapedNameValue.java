/*
 * Parses one "name=value" expression, optionally with a bracketed index in the name, and exposes
 * the value as text, boolean, int or long. Quoted values lose their quotes, and when evaluate is
 * set, backslash escapes inside them are resolved.
 */
package EvriRen;

public class EscapedNameValue {

    private String name = "";
    private String value = "";
    private boolean bareFlag = false;
    private int arrayIndex = -1;
    private String indexText = "";
    
    public EscapedNameValue(String exp) {
        this(exp, false);
    }
    
    public EscapedNameValue(String exp, boolean evaluate) {
        // Null or empty input leaves name and value empty and isFlag false.
        if (exp == null || exp.length() == 0) {
            // Do nothing
            return;
        }
        
        // Parse name/value
        int eq = exp.indexOf("=");
        // No '=' makes a bare flag: "verbose" gives name "verbose" and an empty value.
        if (eq == -1) {
            bareFlag = true;
            name = exp.trim();
        }
        else {
            name = exp.substring(0, eq).trim();
            // A trailing '=' as in "a=" keeps the value empty.
            if (eq < exp.length() - 1) {
                value = exp.substring(eq + 1).trim();
            }
            
            // Only a leading quote starts stripping, and the last character is dropped only if it
            // is a quote too; a value that is a single quote becomes empty.
            if (value.startsWith("\"")) {
                // Strip quotes
                int len = value.length();
                if (len > 1 && value.charAt(len - 1) == '"') {
                    len--;
                }
                value = value.substring(1, len);
                //handle escape chars if needed
                if(evaluate){
                  StringBuffer buf = new StringBuffer();
                  for(int i = 0; i < value.length(); i++ ){
                    // \r, \n and \t become control characters, any other escaped character stands
                    // for itself, and a final lone backslash is kept. This runs only for quoted
                    // values.
                    if( value.charAt(i) == '\\' && i+1 < value.length() ) {
                      i++;
                      if (value.charAt(i) == 'r')
                        buf.append('\r');
                      else if (value.charAt(i) == 'n')
                        buf.append('\n');
                      else if (value.charAt(i) == 't')
                        buf.append('\t');
                      else
                        buf.append(value.charAt(i));
                    }
                    else {
                      buf.append(value.charAt(i));
                    }
                  }
                  value = buf.toString();
                }
            }
        }
        
        // Parse array, if any
        int lb = name.indexOf("[");
        // The bracket text is cut out of the name: "row[2].x" gives name "row.x" and index text
        // "2"; a missing ']' takes the rest of the name as index text.
        if (lb != -1) {
            int rb = name.indexOf("]", lb);
            if (rb < 0) {
                rb = name.length();
            }

            // Store but don't convert - name may not be purely numeric
            if (rb != lb)
              indexText = name.substring(lb + 1, rb);
            
            name = name.substring(0, lb) + (rb == name.length() ? "" : name.substring(rb + 1));
        }
    }
    
    /**
     * Parses the index text on first use; a non-numeric or empty index leaves -1, and parsing is
     * tried again on every later call.
     */
    public int getIndex() {
        if (arrayIndex < 0) {
            try {
                arrayIndex = Integer.parseInt(indexText);
            } 
            catch (Exception e) {
                // parseInt will throw an exception if the indexText is non-numeric
                // in this case we will not set arrayIndex because it indicates a named index
            }
        }
        return arrayIndex;
    }
    
    public boolean isFlag() {
        return bareFlag;
    }
    
    public boolean matches(String otherName) {
        return PathUtil.matchesName(name, otherName);
    }
    
    public String getName() {
        return name;
    }
    
    public String getValue() {
        return value;
    }
    
    /**
     * Returns the same processed value as getValue.
     */
    public String getRawValue() {
        return value;
    }
    
    /**
     * Accepts 1/yes/true and 0/no/false in any case; anything else, including an empty value,
     * throws code 202.
     */
    public boolean getBoolean() throws ProtocolException {
        String valLower = value.toLowerCase().trim();
        
        if (valLower.equals("1") || valLower.equals("yes") || valLower.equals("true")) {
            return true;
        }
        else if (valLower.equals("0") || valLower.equals("no") || valLower.equals("false")) {
            return false;
        }
        else {
            throw new ProtocolException(202, "Error parsing boolean value \"" + name + "\": [" + value + "]");
        }
    }
    
    public int getInt() throws ProtocolException {
        String valLower = value.toLowerCase().trim();
        
        try {
            // After "0x" the text is read as hex and the long cast to int keeps only its low 32
            // bits; other text goes to Integer.parseInt, and any failure becomes code 202.
            if (valLower.startsWith("0x")) {
                return (int)PathUtil.parseHexLong(valLower.substring(2));
            }
            else {
                return Integer.parseInt(valLower);
            }
        }
        catch (Exception e) {
            throw new ProtocolException(202, "Error parsing integer value \"" + name + "\": [" + value + "]");
        }
    }
    
    public long getLong() throws ProtocolException {
        String valLower = value.toLowerCase().trim();
        
        try {
            if (valLower.startsWith("0x")) {
                return PathUtil.parseHexLong(valLower.substring(2));
            }
            else {
                return Long.parseLong(valLower);
            }
        }
        catch (Exception e) {
            throw new ProtocolException(202, "Error parsing long value \"" + name + "\": [" + value + "]");
        }
    }
}
