package EvriRen;

/** A message carrying one row. */
public class RowMessage extends ResponseMessage {

  private final RecordRow row;

  public RowMessage(RecordRow row) {
    this.row = row;
  }

  public RecordRow getRow() {
    return row;
  }
}
