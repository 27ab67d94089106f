/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): hands on to android.database.DatabaseUtils.
 */
package net.sqlcipher;

public class DatabaseUtils {

    public static String sqlEscapeString(String value) {
        return android.database.DatabaseUtils.sqlEscapeString(value);
    }
}
