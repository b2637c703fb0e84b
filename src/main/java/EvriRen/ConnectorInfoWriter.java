/*
 * Builds opening XML tags as strings for a connector and for an operation, with every attribute
 * value escaped through XmlUtils.escape. The connector tag takes its attributes from the
 * ConnectorInfo that the connector's context and config return for the given connection string.
 * Both tags end with ">\n" and are left unclosed, so callers append child content and the closing
 * tags. buildConnectorHeader is synchronized because it writes the two static fields, which keep
 * the context and config of the most recent call.
 */
package EvriRen;

import java.io.IOException;

public class ConnectorInfoWriter
{
    /**
     * Overwritten by every buildConnectorHeader call and read only inside it, under the class
     * lock.
     */
    private static ConnectorContext connectionContext;
    private static ConnectorConfig connectionConfig;


    public static synchronized String buildConnectorHeader(Connector connectorInstance, String connectionString)
        throws IOException, ServiceException
    {
        // These static fields keep whatever the last call set; calls run one at a time.
        connectionContext = (ConnectorContext)connectorInstance.getContext();
        connectionConfig = (ConnectorConfig)connectionContext.getConfig(connectionString);
        ConnectorInfo info = connectionConfig.getInfo(connectionString);

        String connectorInfo = "<rsb:connector xmlns:rsb=\"http://www.vendor.example/ns?RsbOps/v2/\"";

        connectorInfo += " company=\"" + XmlUtils.escape(info.company) + "\"";
        connectorInfo += " configuration=\"" + XmlUtils.escape(info.configuration) + "\"";
        connectorInfo += " copyright=\"" + XmlUtils.escape(info.copyright) + "\"";
        connectorInfo += " description=\"" + XmlUtils.escape(info.description) + "\"";
        connectorInfo += " product=\"" + XmlUtils.escape(info.product) + "\"";
        connectorInfo += " title=\"" + XmlUtils.escape(info.title) + "\"";
        connectorInfo += " version=\"" + XmlUtils.escape(info.version) + "\"";
        connectorInfo += " platforms=\"" + XmlUtils.escape(info.platforms) + "\"";

        // A backslash at index 0 or no backslash at all sends jarPath down the else branch
        // unchanged. Otherwise only the file name after the last backslash is kept, so
        // "C:\lib\foo.jar" gives jar="foo.jar".
        if(info.jarPath.indexOf("\\") > 0){
            connectorInfo += " jar=\"" + XmlUtils.escape(info.jarPath.substring(info.jarPath.lastIndexOf("\\") + 1)) + "\"";
            // The library attribute appears only when platforms contains "NET". It is the jar name
            // with its last ".jar" and what follows replaced by ".dll", so "foo.jar" gives
            // "foo.dll". The path must contain ".jar" after its last backslash for the substring
            // to succeed.
            if((info.platforms != null) && (info.platforms.indexOf("NET") >= 0))
                connectorInfo += " library=\"" + XmlUtils.escape(info.jarPath.substring(info.jarPath.lastIndexOf("\\") + 1, info.jarPath.lastIndexOf(".jar")) + ".dll") + "\"";
        }else{
            connectorInfo += " jar=\"" + XmlUtils.escape(info.jarPath) + "\"";
            if((info.platforms != null) && (info.platforms.indexOf("NET") >= 0))
                connectorInfo += " library=\"" + XmlUtils.escape(info.jarPath.substring(0, info.jarPath.lastIndexOf(".jar")) + ".dll") + "\"";
        }

        connectorInfo += " keywords=\"" + XmlUtils.escape(info.keywords) + "\"";
        // url is the only attribute checked for null; a null url gives url="".
        connectorInfo += " url=\"" + (info.url==null?"":XmlUtils.escape(info.url)) + "\"";
        connectorInfo += ">\n";

        return connectorInfo;
    }


/**
 * Builds an unclosed operation tag; unlike the connector tag it declares no namespace.
 */
public static String buildOperationHeader(String name, String shortName, String modName)
{
    String operationInfo = "<rsb:operation";

    operationInfo += " name=\"" + XmlUtils.escape(name) + "\"";
    operationInfo += " shortname=\"" + XmlUtils.escape(shortName) + "\"";
    // The lowercasing runs after escaping, so the escaped text of modName is lowercased as well.
    operationInfo += " modname=\"" + XmlUtils.escape(modName).toLowerCase() + "\"";
    operationInfo += ">\n";

    return operationInfo;
}

}
