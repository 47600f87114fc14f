/*
 * Checks text typed into a formatted field as a dotted IPv4 address and keeps the trimmed text
 * itself as the value; valueToString shows null as empty text.
 */
package kcenter;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * Accepts a dotted IPv4 address, four decimal numbers from 0 to 255; the value is the text.
 */
final class IpAddressFormatter extends DefaultFormatter {

    IpAddressFormatter() {
        setOverwriteMode(false);
    }

    @Override
    public final Object stringToValue(String text) throws ParseException {
        String address = text.trim();
        // The limit -1 keeps empty parts, so "1..2.3" fails the digit check and "1.2.3.4." fails
        // the count.
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            throw new ParseException(text, 0);
        }
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
                throw new ParseException(text, 0);
            }
        }
        return address;
    }

    @Override
    public final String valueToString(Object value) throws ParseException {
        return value == null ? "" : value.toString();
    }
}
