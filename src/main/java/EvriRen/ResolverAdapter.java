/*
 * Package-private subclass of ResolverBase that adds no members of its own.
 */
package EvriRen;

class ResolverAdapter extends ResolverBase
{
}
