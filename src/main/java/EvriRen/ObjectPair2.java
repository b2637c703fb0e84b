/*
 * ObjectPair subclass whose constructor only forwards the key and value to its parent.
 */
package EvriRen;

public class ObjectPair2 extends ObjectPair
{

	public ObjectPair2(Object key, Object value)
	{
		super(key, value);
	}
}
