/*
 * Maps short names to dotted SNMP object identifier strings and answers reverse lookups from an
 * identifier back to its name. The table holds a root identifier for each device family, followed
 * by the field identifiers under that family. Field names such as alertMessage repeat across
 * families, but no identifier string appears twice, so a lookup has at most one answer.
 */
package kcenter;

public final class MibNames {

    /**
     * Order only matters for the linear scan below. Since no identifier is listed twice,
     * reordering the entries changes no result.
     */
    private static final NameValuePair[] oidTable = {
        new NameValuePair("IOPower", "1.3.6.1.4.1.997.5.5.1"),
        new NameValuePair("KLE", "1.3.6.1.4.1.997.5.4.1"),
        new NameValuePair("PRIMA", "1.3.6.1.4.1.997.5.4.2"),
        new NameValuePair("KLEv2", "1.3.6.1.4.1.997.5.4.3"),

        // IOPower
        new NameValuePair("pingAddress", "1.3.6.1.4.1.997.5.5.1.1.6"),
        new NameValuePair("outletNumber", "1.3.6.1.4.1.997.5.5.1.1.5"),
        new NameValuePair("outletName", "1.3.6.1.4.1.997.5.5.1.1.4"),
        new NameValuePair("moduleNumber", "1.3.6.1.4.1.997.5.5.1.1.3"),
        new NameValuePair("iopowerName", "1.3.6.1.4.1.997.5.5.1.1.2"),
        new NameValuePair("alertMessage", "1.3.6.1.4.1.997.5.5.1.1.1"),

        // KLE
        new NameValuePair("videoMode", "1.3.6.1.4.1.997.5.4.1.1.5"),
        new NameValuePair("computerName", "1.3.6.1.4.1.997.5.4.1.1.4"),
        new NameValuePair("computerNumber", "1.3.6.1.4.1.997.5.4.1.1.3"),
        new NameValuePair("kleName", "1.3.6.1.4.1.997.5.4.1.1.2"),
        new NameValuePair("alertMessage", "1.3.6.1.4.1.997.5.4.1.1.1"),

        // PRIMA
        new NameValuePair("videoMode", "1.3.6.1.4.1.997.5.4.2.1.5"),
        new NameValuePair("computerName", "1.3.6.1.4.1.997.5.4.2.1.4"),
        new NameValuePair("computerNumber", "1.3.6.1.4.1.997.5.4.2.1.3"),
        new NameValuePair("primaName", "1.3.6.1.4.1.997.5.4.2.1.2"),
        new NameValuePair("alertMessage", "1.3.6.1.4.1.997.5.4.2.1.1"),

        // KLEv2
        new NameValuePair("videoMode", "1.3.6.1.4.1.997.5.4.3.1.5"),
        new NameValuePair("computerName", "1.3.6.1.4.1.997.5.4.3.1.4"),
        new NameValuePair("computerNumber", "1.3.6.1.4.1.997.5.4.3.1.3"),
        new NameValuePair("kleName", "1.3.6.1.4.1.997.5.4.3.1.2"),
        new NameValuePair("alertMessage", "1.3.6.1.4.1.997.5.4.3.1.1"),
        
    };
    
    // This is an O(N) search function, but since we won't have many values, keep it that way.
    public static String getName(String value) {
        int numberOid = oidTable.length;
        for (int i=0; i< numberOid; i++) {
            NameValuePair pair = oidTable[i];
            // Matching is exact equality on the whole text. For example, the KLE root identifier
            // returns KLE, but the same identifier with an extra trailing arc such as .0 matches
            // nothing and falls through to null.
            if (pair.value.contentEquals(value)) return pair.name;
        }
        // Failed to find the name - return null.
        return null;
    }
    
}
