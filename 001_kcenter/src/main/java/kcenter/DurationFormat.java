/*
 * Splits a Long count of hundredths of a second into days, hours, minutes and seconds by
 * successive division and remainder.
 */
package kcenter;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

// Formats a time in hundredths of a second as days and hours:minutes:seconds.
public final class DurationFormat extends Format {

  // Parsing is not supported.
  @Override
  public final Object parseObject(String text, ParsePosition pos) {
    return 0;
  }

  @Override
  public final StringBuffer format(Object obj, StringBuffer toAppendTo,
      FieldPosition pos) {
    // Leftover hundredths are dropped; e.g. 9006100 gives 90061 seconds, then 1 day, 1 hour, 1
    // minute and 1 second, shown as "1d 1:1:1" with no zero padding.
    long totalSeconds = ((Long) obj).longValue() / 100L;
    long days = totalSeconds / 86400L;

    long remSeconds = totalSeconds - days * 24L * 3600L;
    long hours = remSeconds / 3600L;

    remSeconds -= hours * 3600L;
    long minutes = remSeconds / 60L;
    long seconds = remSeconds - minutes * 60L;

    toAppendTo = new StringBuffer(String.valueOf(days) + "d " + String.valueOf(hours) + ":" + String.valueOf(minutes) + ":" + String.valueOf(seconds));

    return toAppendTo;
  }
}
