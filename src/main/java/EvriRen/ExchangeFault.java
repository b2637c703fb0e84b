/*
 * An ExchangeException subtype that adds no fields or behavior.
 */
package EvriRen;

public class ExchangeFault extends ExchangeException
{

}
