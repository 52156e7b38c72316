/*
 * Static helpers that read nullable typed values from an Android Cursor and convert between stored
 * formats: date text in the patterns yyyy-MM-dd HH:mm:ss and yyyy-MM-dd, 16-byte UUID blobs, and
 * hex blob literals. Each reader checks isNull before reading and returns null for SQL NULL
 * instead of the cursor's zero or false default. The name-based readers first resolve the column
 * with getColumnIndex. Both shared SimpleDateFormat instances are locked around every parse and
 * format, so the same two objects serve all callers.
 */
package com.fenritix.anid.app.database;

import android.database.Cursor;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Pulls an interpreted value from a result cursor.
 */
public final class CursorValues {

    /**
     * Neither pattern carries a zone, so parsing and formatting use the default time zone; the US
     * locale fixes the digits and field symbols regardless of the device language.
     */
    private static final SimpleDateFormat DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two uppercase digits, high nibble first: byte 0xAF gives v 175, 175 >>> 4
     * is 10 ('A') and 175 & 0x0F is 15 ('F'). The & 0xFF turns negative bytes such as -1 into 255
     * ("FF") so the shift never indexes out of range.
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads the first 8 bytes as the most significant half and the next 8 as the least, big-endian
     * by ByteBuffer default, which is the inverse of uuidToBytes; an array shorter than 16 bytes
     * throws BufferUnderflowException.
     */
    public static UUID toUuid(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        return new UUID(bb.getLong(), bb.getLong());
    }

    public static BigDecimal getBigDecimal(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        // BigDecimal.valueOf goes through the double's shortest string form, so a stored 0.1
        // becomes 0.1 rather than its long binary expansion.
        return !cursor.isNull(i) ? BigDecimal.valueOf(cursor.getDouble(i)) : null;
    }

    public static Boolean getBoolean(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        // Only an exact 1 is true: 0, 2 or -1 all give false, and NULL gives null.
        return !cursor.isNull(i) ? cursor.getInt(i) == 1 : null;
    }

    public static boolean getBooleanOrFalse(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        // Unlike getBoolean, NULL collapses to false here.
        return !cursor.isNull(i) && cursor.getInt(i) == 1;
    }

    public static Date getDate(Cursor cursor, int column) {
        // Takes a column position instead of a name, for callers that read by index.
        return !cursor.isNull(column) ? parseDateTime(cursor.getString(column)) : null;
    }

    public static Date getDateByName(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return !cursor.isNull(i) ? parseDateTime(cursor.getString(i)) : null;
    }

    public static Date getDateOnly(Cursor cursor, int column) {
        return !cursor.isNull(column) ? parseDateOnly(cursor.getString(column)) : null;
    }

    public static Date getDateOnlyByName(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return !cursor.isNull(i) ? parseDateOnly(cursor.getString(i)) : null;
    }

    public static Double getDouble(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return !cursor.isNull(i) ? cursor.getDouble(i) : null;
    }

    public static Float getFloat(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return !cursor.isNull(i) ? cursor.getFloat(i) : null;
    }

    public static Integer getInteger(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return !cursor.isNull(i) ? cursor.getInt(i) : null;
    }

    public static Long getLong(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return !cursor.isNull(i) ? cursor.getLong(i) : null;
    }

    public static Short getShort(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return !cursor.isNull(i) ? cursor.getShort(i) : null;
    }

    public static String getString(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return !cursor.isNull(i) ? cursor.getString(i) : null;
    }

    /**
     * Clears the time fields of the current moment in the default zone, so 14:35:12.250 today
     * becomes 00:00:00.000 today.
     */
    public static Date getStartOfToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }

    public static UUID getUuid(Cursor cursor, int column) {
        return !cursor.isNull(column) ? toUuid(cursor.getBlob(column)) : null;
    }

    public static UUID getUuidByName(Cursor cursor, String column) {
        int i = cursor.getColumnIndex(column);
        return !cursor.isNull(i) ? toUuid(cursor.getBlob(i)) : null;
    }

    public static Date parseDateTime(String datetime) {
        Date result = null;
        if (datetime != null) {
            // The lock is needed because SimpleDateFormat isn't thread safe
            synchronized (DATETIME_FORMAT) {
                try {
                    // parse reads from the start of the text and stops once the pattern is filled,
                    // so extra characters after the seconds are ignored rather than rejected.
                    result = DATETIME_FORMAT.parse(datetime);
                } catch (ParseException pe) {
                    // Unparsable text is rethrown unchecked, so a malformed stored value aborts
                    // the caller instead of yielding null.
                    throw new RuntimeException(pe);
                }
            }
        }
        return result;
    }

    public static Date parseDateOnly(String date) {
        Date result = null;
        if (date != null) {
            // The lock is needed because SimpleDateFormat isn't thread safe
            synchronized (DATE_FORMAT) {
                try {
                    result = DATE_FORMAT.parse(date);
                } catch (ParseException pe) {
                    throw new RuntimeException(pe);
                }
            }
        }
        return result;
    }

    public static Double toDouble(BigDecimal decimal) {
        // Null passes through as null instead of throwing.
        return (decimal != null) ? decimal.doubleValue() : null;
    }

    public static synchronized String formatDateTime(Date datetime) {
        String result = null;
        if (datetime != null) {
            // The lock is needed because SimpleDateFormat isn't thread safe
            synchronized (DATETIME_FORMAT) {
                result = DATETIME_FORMAT.format(datetime);
            }
        }
        return result;
    }

    public static synchronized String formatDateOnly(Date date) {
        String result = null;
        if (date != null) {
            // The lock is needed because SimpleDateFormat isn't thread safe
            synchronized (DATE_FORMAT) {
                result = DATE_FORMAT.format(date);
            }
        }
        return result;
    }

    public static byte[] toBytes(UUID uuid) {
        // Null-tolerant wrapper; uuidToBytes itself dereferences its argument.
        return uuid != null ? CursorValues.uuidToBytes(uuid) : null;
    }

    public static byte[] uuidToBytes(UUID uuid) {
        // Writes the two halves big-endian into 16 bytes, the same layout toUuid reads back.
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    public static String toSqlLiteral(UUID uuid) {
        byte[] bytes = CursorValues.uuidToBytes(uuid);
        // Yields an SQLite blob literal such as x'00FF…' with 32 uppercase hex digits, so a UUID
        // key can be embedded directly in SQL text.
        return "x'" + CursorValues.toHex(bytes) + "'";
    }

}
