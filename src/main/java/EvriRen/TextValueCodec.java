package EvriRen;

/**
 * Text value of a given type code.
 */
class TextValueCodec {
    int type;
    int size;
    private String text;

    void configure(int type, int size) {
        this.type = type;
        this.size = size;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
