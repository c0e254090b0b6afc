/*
 * Reads one column of the cursor's current row and returns it in the Java type of the supplied
 * default, so callers can unbox it with a cast. A missing column, a NULL, an unparsable string or
 * a type with no matching branch all yield the default itself. Example: a string column holding
 * "42" with default 0L returns Long 42; holding "abc" returns 0L.
 */
package com.fenlerex.screen.recorder.picture.newpicker.data.loader;

import android.database.Cursor;

import androidx.annotation.NonNull;

import app.core.DebugFlags;

import java.sql.Blob;

/**
 * 这个类提供cursor安全转换数据的能力，避免int/String互转的时候出现crash。
 */
public class CursorUtils {
    public static Object getColumnValue(@NonNull Cursor cursor, String columnName, Object defVal) {
        Object obj = defVal;
        try {
            int idx = cursor.getColumnIndexOrThrow(columnName);
            int type = cursor.getType(idx);
            switch (type) {
                case Cursor.FIELD_TYPE_INTEGER:
                    // An integer column read with a Float or Double default still gets a value:
                    // this case falls into the float branch, which calls getFloat or getDouble.
                    // Example: integer 5 with default 0.0 returns 5.0.
                    if (defVal instanceof Long) {
                        obj = cursor.getLong(idx);
                    } else if (defVal instanceof Integer) {
                        obj = cursor.getInt(idx);
                    }
                    // falls through
                case Cursor.FIELD_TYPE_FLOAT:
                    if (defVal instanceof Float) {
                        obj = cursor.getFloat(idx);
                    } else if (defVal instanceof Double) {
                        obj = cursor.getDouble(idx);
                    }
                    // falls through
                case Cursor.FIELD_TYPE_BLOB:
                    if (defVal instanceof Blob) {
                        obj = cursor.getBlob(idx);
                    }
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    // Text is converted to the default's type; a NumberFormatException leaves obj
                    // at the default.
                    try {
                        String str = cursor.getString(idx);
                        if (defVal instanceof String) {
                            obj = str;
                        } else if (defVal instanceof Long) {
                            obj = Long.valueOf(str);
                        } else if (defVal instanceof Integer) {
                            obj = Integer.valueOf(str);
                        } else if (defVal instanceof Double) {
                            obj = Double.valueOf(str);
                        } else if (defVal instanceof Float) {
                            obj = Float.valueOf(str);
                        } else if (defVal instanceof Blob) {
                            obj = cursor.getBlob(idx);
                        }
                    } catch (NumberFormatException e) {
                        if (DebugFlags.debugEnabled) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case Cursor.FIELD_TYPE_NULL:
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            if (DebugFlags.debugEnabled) {
                e.printStackTrace();
            }
        }

        return obj;
    }
}
