/* Replacement for the Cling 1.x UPnP stack (org.teleal.cling, served by no registry): the members the DLNA code calls, handing the work on to jUPnP (org.jupnp). */
package org.teleal.cling.support.lastchange;

/** Writes a LastChange event in a service's namespace. */
public abstract class LastChangeParser {
    protected abstract String getNamespace();

    String toXml(java.util.Map<Long, java.util.Map<String, String>> instances) {
        StringBuilder sb = new StringBuilder("<Event xmlns=\"").append(getNamespace()).append("\">");
        for (java.util.Map.Entry<Long, java.util.Map<String, String>> instance : instances.entrySet()) {
            sb.append("<InstanceID val=\"").append(instance.getKey()).append("\">");
            for (java.util.Map.Entry<String, String> value : instance.getValue().entrySet()) {
                sb.append('<').append(value.getKey()).append(" val=\"")
                        .append(value.getValue().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\"/>");
            }
            sb.append("</InstanceID>");
        }
        return sb.append("</Event>").toString();
    }
}
