/*
 * Formats and parses durations as [HH:]MM:SS text, converting from and to the unit given at
 * construction. MS is the only DurationUnit constant; any other value, including null, is treated
 * as seconds.
 */
package com.fenlerex.screen.recorder.utils;

import app.core.DebugFlags;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class SimpleDurationFormat extends Format {
  private static final String DIVIDER = ":";

  private DurationUnit mDurationUnit = DurationUnit.MS;

  public SimpleDurationFormat(DurationUnit durationUnit) {
    mDurationUnit = durationUnit;
  }

  /**
   * Truncates to whole seconds, prints hours only when they are nonzero, and pads each field to
   * two digits. 3,725,000 ms gives 01:02:05 and 65,000 ms gives 01:05; hours of 100 or more print
   * in full.
   */
  private StringBuffer formatImpl(long duration, StringBuffer buffer) {
    duration = transToSec(duration, mDurationUnit);
    long hour = duration / 3600;
    long min = duration / 60 % 60;
    long sec = duration % 60;
    if (hour > 0) {
      if (hour < 10) buffer.append('0');
      buffer.append(hour);
      buffer.append(DIVIDER);
    }

    if (min < 10) buffer.append('0');
    buffer.append(min);
    buffer.append(DIVIDER);

    if (sec < 10) buffer.append('0');
    buffer.append(sec);

    return buffer;
  }

  private static long transFromSec(long duration, DurationUnit durationUnit) {
    return DurationUnit.MS.equals(durationUnit) ? (duration * 1000) : duration;
  }

  private static long transToSec(long duration, DurationUnit durationUnit) {
    return DurationUnit.MS.equals(durationUnit) ? (duration / 1000) : duration;
  }

  @Override
  public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
    if (object instanceof Number) {
      final long duration = ((Number) object).longValue();
      return formatImpl(duration, buffer);
    }
    return buffer;
  }

  /**
   * Reads fields right to left as seconds, minutes and hours, each weighted by a further factor of
   * 60. "01:02:05" gives 5 + 120 + 3600 = 3725 s, returned as 3,725,000 ms. A non-numeric field
   * sets the error index and returns null.
   */
  @Override
  public Object parseObject(String string, ParsePosition position) {
    String[] fields = string.split(DIVIDER);
    if (fields.length <= 0) {
      position.setErrorIndex(0);
      return null;
    }
    int index = 0;
    try {
      long duration = 0;
      long base = 1;
      for (int i = fields.length - 1; i >= 0; --i) {
        long value = Long.parseLong(fields[i]);
        duration += base * value;
        base *= 60;
        index += fields[i].length();
      }
      position.setIndex(index);
      return transFromSec(duration, mDurationUnit);
    } catch (NumberFormatException e) {
      if (DebugFlags.logEnabled) e.printStackTrace();
    }
    position.setErrorIndex(index);
    return null;
  }

  public enum DurationUnit{
    MS
  }
}
