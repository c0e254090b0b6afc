/*
 * A final class with no members that only declares two Google Play services API interfaces.
 */
package app.core;

public final class ConnectionHolder
        implements com.google.android.gms.common.api.a_2.d.c, com.google.android.gms.common.api.a_2.d
{
}
