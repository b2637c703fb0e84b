/*
 * An abstract Layer subclass that adds nothing beyond a public no-argument constructor.
 */
package EvriRen;

public abstract class BaseLayer extends Layer {
	public BaseLayer()
	{
	}
}
