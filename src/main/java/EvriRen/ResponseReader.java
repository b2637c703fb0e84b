package EvriRen;

/**
 * The response mapper under the name one family of operations uses; see ResponseMapper.
 */
public class ResponseReader extends ResponseMapper {
  public ResponseReader(InputParameters context) {
    super(context);
  }
}
