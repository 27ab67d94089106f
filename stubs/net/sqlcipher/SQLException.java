/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): its library needs Android native code that
 * a JVM cannot load, so these classes hand on to the platform android.database.sqlite.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
}
