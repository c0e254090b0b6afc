/*
 * An entry type whose constructor passes the timestamp, size and name on to BaseEntry.
 */
package app.core;

public class SmbFileInfo extends BaseEntry {
    SmbFileInfo(long timeStamp, long size, String name, com.hierynomus.msdtyp.a_2 firstTime, com.hierynomus.msdtyp.a_2 secondTime, com.hierynomus.msdtyp.a_2 thirdTime, com.hierynomus.msdtyp.a_2 fourthTime, long firstValue, long secondValue, long thirdValue, long fourthValue, String shareName) {
        super(timeStamp, size, name);
    }
}
