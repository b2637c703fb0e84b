/*
 * BaseWrapper subclass that adds no members and inherits all its behaviour unchanged.
 */
package EvriRen;

class EmptyBaseWrapper
    extends BaseWrapper
{
}
