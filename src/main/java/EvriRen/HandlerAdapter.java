/*
 * Package-private subclass of HandlerBase that adds no members of its own.
 */
package EvriRen;

class HandlerAdapter extends HandlerBase
{
}
