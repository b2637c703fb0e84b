/*
 * Pairs a name and a header with text held in a UTF8-encoded ByteBuffer2; text, length and byte
 * reads all go through that buffer.
 */
package EvriRen;

public class NamedTextBuffer extends CloneableEntry {
    private String name;
    private ByteBuffer2 buffer = new ByteBuffer2();
    private String header;
    
    public NamedTextBuffer() {
        // All three values start as empty strings rather than null.
        this("", "", "");
    }
    
    public NamedTextBuffer(String name, String text) {
        this(name, text, "");
    }
    
    public NamedTextBuffer(String name, String text, String header) {
        this.name = name;
        // The encoding is set before the text, so the text is stored as UTF8.
        this.buffer.setEncoding("UTF8");
        this.buffer.setText(text);
        this.header = header;
    }
    
    public String getName() {
        return name;
    }
    
    public String getText() {
        return this.buffer.getText();
    }
    
    public byte[] getBytes(int from, int count) {
        // Converts a count to an end index: from 10 and count 5 read getBytes(10, 15).
        return this.buffer.getBytes(from, from + count);
    }
    
    public int length() {
        return this.buffer.length();
    }
    
    public String getHeader() {
        return this.header;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setText(String text) {
        this.buffer.setText(text);
    }
    
    public void setHeader(String header) {
        this.header = header;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets its own buffer, so setting its text leaves this one alone.
        NamedTextBuffer copy = (NamedTextBuffer) super.clone();
        copy.buffer = new ByteBuffer2();
        copy.setText(getText());
        return copy;
    }
}
