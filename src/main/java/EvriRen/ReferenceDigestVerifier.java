/*
 * Computes or checks the digests of signature references by streaming the source document through
 * the XML parser once. Each public method stores the SignedInfo, clears each reference's digest
 * and prepares it, then calls parse. onText feeds each text event to every reference that is not
 * skipped, and onEndDocument signals the end so they can finish. verifyReferences compares the
 * results with the digests saved beforehand. computeReferenceDigests only checks that each digest
 * was filled in. The callbacks read the signedInfo field, so they work only during one of these
 * calls.
 */
package EvriRen;

class ReferenceDigestVerifier extends XmlProcessor {

  private SignedInfo signedInfo;
  /**
   * Expected digests saved by verifyReferences, in the same order as the references.
   */
  private DigestList digestList = new DigestList();

  public ReferenceDigestVerifier() {
    super(null, new Object());
  }

  public void verifyReferences(SignedInfo signedInfo, boolean strictMode, boolean isDigestOnlyXML) {

    // calculate and verify reference digests
    this.signedInfo = signedInfo;
    // Cleared so that index i matches reference i on every call.
    digestList.clear();
    for (int i = 0; i < this.signedInfo.references.size(); i++) {
      Reference reference = (Reference)this.signedInfo.references.get(i);
      digestList.add(reference.getDigestValue());
      // The expected value is saved before the digest is emptied, and the parse then writes the
      // computed one.
      reference.setDigestValue("");
      reference.prepare(getSource(), true, strictMode, isDigestOnlyXML);
    }

    // Progress is reported as 0 before parsing and 100 after; onText reports the byte counts in
    // between.
    updateProgress(0, 0);
    parse();
    updateProgress(100, 0);

    TextBuffer expected = new TextBuffer();
    for (int i = 0; i < this.signedInfo.references.size(); i++) {
      Reference reference = (Reference)this.signedInfo.references.get(i);
      // Skipped references are neither fed nor checked.
      if (!reference.isSkipped()) {
        expected.setText(digestList.get(i));
        if (!expected.textEquals(reference.getDigestValue())) {
          TextBuffer sb = new TextBuffer();
          // check if XML element with this URI exists
          if (countMatches(reference.getUri()) == 0)
          {
            sb.setText("Cannot find XMLElement \"{1}\" with URI \"{0}\".");
            sb.replace("{0}", reference.getUri());
            sb.replace("{1}", reference.getElementName());
          }
          else
          {
            sb.setText("Failed to match digest value for the reference with URI \"{0}\": Expected \"{1}\" but was \"{2}\".");
            sb.replace("{0}", reference.getUri());
            sb.replace("{1}", expected.getText());
            sb.replace("{2}", reference.getDigestValue());
          }
          log(formatMessage("Error matching digest {0} value:",i));
          log(sb.getText());
          // Only the first failing reference is reported, as error 603.
          throw new ApiException(603,sb.getText());
        }
      }
    }
  }

  public void computeReferenceDigests(SignedInfo signedInfo, boolean strictMode, boolean isDigestOnlyXML) {
    // calculate reference digests
    this.signedInfo = signedInfo;
    for (int i = 0; i < this.signedInfo.references.size(); i++) {
      Reference reference = (Reference)this.signedInfo.references.get(i);
      reference.setDigestValue("");
      reference.prepare(getSource(), false, strictMode, isDigestOnlyXML);
    }

    updateProgress(0, 0);
    parse();
    updateProgress(100, 0);

    TextBuffer empty = new TextBuffer();
    for (int i = 0; i < this.signedInfo.references.size(); i++) {
      Reference reference = (Reference)this.signedInfo.references.get(i);
      if (!reference.isSkipped()) {
        // A digest that is still empty after parsing means nothing was hashed for this reference.
        if (empty.textEquals(reference.getDigestValue())) {
          TextBuffer sb = new TextBuffer();
          sb.setText("Failed to calculate digest value: "
              + "Cannot find XMLElement \"{1}\" with URI \"{0}\".");
          sb.replace("{0}", reference.getUri());
          sb.replace("{1}", reference.getElementName());
          throw new ApiException(603,sb.getText());
        }
      }
    }
  }

  @Override
  protected void onText(int node, String s, String sofar, String uName, String nsURI) {
    // Progress advances by the byte length of each text chunk.
    updateProgress(ByteConverter.toBytes(s).length, 0);

    for (int i = 0; i < signedInfo.references.size(); i++) {
      Reference reference = (Reference)signedInfo.references.get(i);
      if (reference.isSkipped()) {
        continue;
      }
      reference.feed(s, false);
    }
  }

  @Override
  protected void onEndDocument() {
    for (int i = 0; i < signedInfo.references.size(); i++) {
      Reference reference = (Reference)signedInfo.references.get(i);
      if (reference.isSkipped()) {
        continue;
      }
      // An empty chunk with true marks the end of input for each reference, before the base class
      // handles the end of the document.
      reference.feed("", true);
    }
    super.onEndDocument();
  }
}
