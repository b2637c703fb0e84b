package EvriRen;

/**
 * One HTTP header: a name and its value.
 */
class HttpHeader
{
    private String name;
    private String value;

    HttpHeader(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    String getName()
    {
        return name;
    }

    String getValue()
    {
        return value;
    }

    /** Header names match without regard to case. */
    boolean hasName(String other)
    {
        return name.equalsIgnoreCase(other);
    }

    /** Adds continuation text to the value, separated by a space. */
    void appendValue(String more)
    {
        value = value + " " + more;
    }
}
