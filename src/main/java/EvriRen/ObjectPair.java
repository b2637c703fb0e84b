/*
 * Pair subclass that passes an Object key and value straight to Pair.
 */
package EvriRen;

public class ObjectPair extends Pair
{
    public ObjectPair(Object key, Object value)
    {
        super(key, value);
    }
}
