/*
 * Text value codec configured with 13 and 1; its value accessors delegate to getText and setText.
 */
package EvriRen;

/**
 * Text value codec of type 13.
 */
class TextAttribute extends TextValueCodec {

    public TextAttribute() {
        configure(13, 1);
    }

    public String getValue() {
        return getText();
    }

    public void setValue(String value) {
        setText(value);
    }
}
