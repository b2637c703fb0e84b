package EvriRen;

import java.io.IOException;

/**
 * Builds the opening XML tags that describe a connector and its operations. Every attribute value
 * is XML-escaped.
 */
public class ConnectorInfoWriter
{
    private static ConnectorContext connectionContext;
    private static ConnectorConfig connectionConfig;


    public static synchronized String buildConnectorHeader(Connector connectorInstance, String connectionString)
        throws IOException, ServiceException
    {
        // These static fields keep whatever the last call set; calls run one at a time.
        connectionContext = (ConnectorContext)connectorInstance.getContext();
        connectionConfig = (ConnectorConfig)connectionContext.getConfig(connectionString);
        ConnectorInfo abi = connectionConfig.getInfo(connectionString);

        String connectorInfo = "<rsb:connector xmlns:rsb=\"http://www.vendor.example/ns?RsbOps/v2/\"";

        connectorInfo += " company=\"" + XmlUtils.escape(abi.company) + "\"";
        connectorInfo += " configuration=\"" + XmlUtils.escape(abi.configuration) + "\"";
        connectorInfo += " copyright=\"" + XmlUtils.escape(abi.copyright) + "\"";
        connectorInfo += " description=\"" + XmlUtils.escape(abi.description) + "\"";
        connectorInfo += " product=\"" + XmlUtils.escape(abi.product) + "\"";
        connectorInfo += " title=\"" + XmlUtils.escape(abi.title) + "\"";
        connectorInfo += " version=\"" + XmlUtils.escape(abi.version) + "\"";
        connectorInfo += " platforms=\"" + XmlUtils.escape(abi.platforms) + "\"";

        // A path with a backslash after its first character is cut to the file name, so
        // "C:\libs\a.jar" gives jar="a.jar".
        if(abi.jarPath.indexOf("\\") > 0){
            connectorInfo += " jar=\"" + XmlUtils.escape(abi.jarPath.substring(abi.jarPath.lastIndexOf("\\") + 1)) + "\"";
            // For NET platforms the library name swaps ".jar" for ".dll", so the path must contain
            // ".jar".
            if((abi.platforms != null) && (abi.platforms.indexOf("NET") >= 0))
                connectorInfo += " library=\"" + XmlUtils.escape(abi.jarPath.substring(abi.jarPath.lastIndexOf("\\") + 1, abi.jarPath.lastIndexOf(".jar")) + ".dll") + "\"";
        }else{
            connectorInfo += " jar=\"" + XmlUtils.escape(abi.jarPath) + "\"";
            if((abi.platforms != null) && (abi.platforms.indexOf("NET") >= 0))
                connectorInfo += " library=\"" + XmlUtils.escape(abi.jarPath.substring(0, abi.jarPath.lastIndexOf(".jar")) + ".dll") + "\"";
        }

        connectorInfo += " keywords=\"" + XmlUtils.escape(abi.keywords) + "\"";
        // A null url gives an empty attribute.
        connectorInfo += " url=\"" + (abi.url==null?"":XmlUtils.escape(abi.url)) + "\"";
        connectorInfo += ">\n";

        return connectorInfo;
    }


public static String buildOperationHeader(String name, String shortName, String modName)
{
    String operationInfo = "<rsb:operation";

    operationInfo += " name=\"" + XmlUtils.escape(name) + "\"";
    operationInfo += " shortname=\"" + XmlUtils.escape(shortName) + "\"";
    // modname is lowercased after escaping.
    operationInfo += " modname=\"" + XmlUtils.escape(modName).toLowerCase() + "\"";
    operationInfo += ">\n";

    return operationInfo;
}

}
