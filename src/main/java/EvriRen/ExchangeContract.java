/*
 * One interface type that combines the request and response contracts and adds nothing.
 */
package EvriRen;

public interface ExchangeContract extends ExchangeRequest, ExchangeResponse
{

}
