package EvriRen;

/**
 * Builds the provider part of an operation's rsb:info description.
 */
public class DocBuilder {
  /**
   * The element naming the provider that serves the operation.
   */
  public static String buildHeader(String provider) {
    return "<rsb:provider name='" + XmlUtils.escape(provider) + "'/>";
  }

}
