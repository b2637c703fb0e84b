package EvriRen;

/**
 * Adds nothing to ObjectPair; both objects go straight to its constructor.
 */
public class ObjectPair2 extends ObjectPair
{

	public ObjectPair2(Object o1, Object o2)
	{
		super(o1, o2);
	}
}
