package EvriRen;

/**
 * The operation context under the name one family of operations uses; see InputParameters.
 */
public class RequestParams extends InputParameters {
  public RequestParams() {
  }

  public RequestParams(InputParameters parent) {
    super(parent);
  }
}
