package EvriRen;

/**
 * The row type under the name one family of operations uses; see ResponseMessage.
 */
public class ResultRow extends ResponseMessage {
}
