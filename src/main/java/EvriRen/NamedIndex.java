package EvriRen;

/**
 * Holds a name and an index.
 */
public class NamedIndex extends CloneableObject
{
    private String name;
    private int index;

    public NamedIndex()
    {
        this("", 0);
    }

    /**
     * Constructs a new <code>NamedIndex</code> with a the given
     * <code>name</code> and an index of 0.
     *
     * @param name the name
     */
    public NamedIndex(String name)
    {
        this(name, 0);
    }

    /**
     * Constructs a new <code>NamedIndex</code> with a the given
     * <code>name</code> and <code>index</code>.
     *
     * @param name the name
     * @param index the index
     */
    public NamedIndex(String name, int index)
    {
        this.name = name;
        this.index = index;
    }

    /**
     * Returns the name.
     *
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the index.
     *
     * @return the index
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Sets the name.
     *
     * @param name the name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Sets the index.
     *
     * @param index the index
     */
    public void setIndex(int index)
    {
        this.index = index;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
