/*
 * Public fields set by ConnectorConfig.getInfo; url alone may be null, since it gets no default
 * there.
 */
package EvriRen;

/**
 * The descriptive information of a connector.
 */
class ConnectorInfo {
	public String company;
	public String configuration;
	public String copyright;
	public String description;
	public String product;
	public String title;
	public String version;
	public String platforms;
	public String jarPath;
	public String keywords;
	public String url;
}
