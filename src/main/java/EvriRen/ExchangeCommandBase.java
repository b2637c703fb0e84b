package EvriRen;

/**
 * The operation base under the name one family of operations uses; see ExchangeOperationBase.
 */
public abstract class ExchangeCommandBase extends ExchangeOperationBase {
}
