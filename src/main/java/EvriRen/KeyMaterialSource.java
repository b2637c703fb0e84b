/*
 * Joins ExchangeComponent and ExchangeResponse into one type and adds no members.
 */
package EvriRen;

public interface KeyMaterialSource extends ExchangeComponent, ExchangeResponse
{
    
}
