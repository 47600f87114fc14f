/*
 * Table cell renderer that passes each non-null value through a Format before showing it; the two
 * factories supply a locale date-time format or a DurationFormat.
 */
package kcenter;

import java.text.DateFormat;
import java.text.Format;

import javax.swing.table.DefaultTableCellRenderer;

public final class DateCellRenderer extends DefaultTableCellRenderer {

    private Format formatter;

    private DateCellRenderer(Format fmt) {
        formatter = fmt;
    }

    @Override
    public void setValue(Object object) {
        // A value the format can't handle makes it throw IllegalArgumentException, which is
        // swallowed so the raw value is shown.
        try {
            if (object != null) {
                object = formatter.format(object);
            }
        } catch (IllegalArgumentException e) {
        }
        super.setValue(object);
    }

    public static DateCellRenderer createDateTimeRenderer() {
        return new DateCellRenderer(DateFormat.getDateTimeInstance());
    }

    public static DateCellRenderer createDurationRenderer() {
        return new DateCellRenderer(new DurationFormat());
    }

}
