/*
 * Derives RAR volume file names and moves an entry stream from one volume to the next. With new
 * numbering, the last run of digits in the name is counted up or reset. With old numbering, the
 * three-character extension is counted instead (.rar, .r00, .r01, ...). extractFile chooses the
 * numbering from the archive and builds the next name with nextVolumeName. It then lets the volume
 * listener stop the move, opens that volume and restarts the stream on its first header.
 */
package app.core;

import de.innosystec.unrar.exception.RarException;

import java.io.File;
import java.io.IOException;

public class RarVolumeNames {
    /**
     * Returns null in two new-numbering cases: the name has no digits, or its last digit run
     * starts at the first character. Old numbering returns null when the name has four or fewer
     * characters, or has no dot before a three-character extension.
     */
    public static String nextVolumeName(String volName, boolean oldNumbering) {
        if (!oldNumbering) {
            int length = volName.length();

            // last digit of the volume number
            int endDigit = length - 1;
            while (endDigit >= 0 && !isDigit(volName.charAt(endDigit))) {
                endDigit--;
            }

            // first digit of the volume number
            int startDigit = endDigit - 1;
            while (startDigit >= 0 && isDigit(volName.charAt(startDigit))) {
                startDigit--;
            }
            // A name with no digits leaves endDigit at -1, which puts startDigit below zero as
            // well, so that case lands here too.
            if (startDigit < 0)
                return null;
            startDigit++;

            StringBuilder stringBuilder = new StringBuilder(length);
            stringBuilder.append(volName, 0, startDigit);

            char[] number = new char[endDigit - startDigit + 1];
            volName.getChars(startDigit, endDigit + 1, number, 0);

            // increment with carry; ':' is the character after '9'
            int i = number.length - 1;
            // Example: "arc.part09.rar" yields the digits "09", which become "10", giving
            // "arc.part10.rar"; "part99" carries past the first digit, so a '1' is prepended,
            // giving "part100".
            while (i >= 0 && ++number[i] == ':') {
                number[i] = '0';
                i--;
            }
            if (i < 0)
                stringBuilder.append('1');

            stringBuilder.append(number);
            stringBuilder.append(volName, endDigit + 1, length);
            return stringBuilder.toString();
        }
        if (volName.length() > 4) {
            if (volName.charAt(volName.length() - 4) != '.')// no file extension
                return null;
            // length is the index just after the dot, so the extension runs from length to
            // length+2.
            int length = volName.length() - 3;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(volName, 0, length);
            // Only the last two extension characters must be digits: "a.rar" fails and becomes
            // "a.r00", while "a.r00" goes on to the increment.
            if (isDigit(volName.charAt(length + 1)) && isDigit(volName.charAt(length + 2))) {
                char[] number = new char[3];
                volName.getChars(length, volName.length(), number, 0);
                // increment with carry; ':' is the character after '9'
                for (int i = 2; ++number[i] == ':'; i--) {
                    number[i] = '0';
                }
                stringBuilder.append(number);
            } else
                stringBuilder.append("r00");
            return stringBuilder.toString();
        } else
            return null;
    }

    public static boolean extractFile(RarArchive rar, RarEntryStream rarEntryStream) throws RarException, IOException {
        de.innosystec.unrar.rarfile.g hd = rarEntryStream.getHeader();
        // A CRC mismatch is only printed to stderr; it does not stop the move to the next volume.
        if (hd.t() >= 20 && hd.n() != -1)
            if (rarEntryStream.getCrc() != ~hd.n())
                System.err.println("Data Bad CRC");

        // Old numbering is used if the main header lacks new numbering or the archive reports old
        // naming.
        boolean oldNumbering = !rar.getMainHeader().isNewNumbering()
                || rar.isOldNaming();
        File nextVolume = new File(nextVolumeName(rar.getVolumeFile().getAbsolutePath(), oldNumbering));

        FileScanListener listener = rar.getVolumeListener();
        // A listener returning false ends the move here, before the file is checked for existence
        // or opened.
        if (listener != null) {
            if (!listener.onFile(nextVolume))
                return false;
        }

        if (!nextVolume.exists())
            return false;

        rar.openVolume(nextVolume);

        // The stream restarts on the first header of the new volume; if there is none, false is
        // returned and the stream is not restarted.
        hd = rar.readNextHeader();
        if (hd == null)
            return false;
        rarEntryStream.startEntry(hd);

        return true;
    }

    /*
     * Name of the first volume of the set: the volume number becomes 0...01,
     * or with old numbering the extension becomes "rar".
     */
    public static String nextPartName(String volName, boolean oldNumbering) {
        if (!oldNumbering) {
            int length = volName.length();

            // last digit of the volume number
            int endDigit = length - 1;
            while (endDigit >= 0 && !isDigit(volName.charAt(endDigit))) {
                endDigit--;
            }

            // first digit of the volume number
            int startDigit = endDigit - 1;
            while (startDigit >= 0 && isDigit(volName.charAt(startDigit))) {
                startDigit--;
            }
            if (startDigit < 0)
                return null;
            startDigit++;

            StringBuilder stringBuilder = new StringBuilder(length);
            stringBuilder.append(volName, 0, startDigit);
            int numberLength = endDigit - startDigit + 1;

            char[] number = new char[numberLength];
            volName.getChars(startDigit, endDigit + 1, number, 0);

            int last = numberLength - 1;
            // Every digit is zeroed and then the last is set to '1', which keeps the run's width:
            // "arc.part07.rar" gives "arc.part01.rar".
            for (int i = 0; i < numberLength; i++) {
                number[i] = '0';
            }
            if (last < 0)
                stringBuilder.append('1');
            number[last] = '1';

            stringBuilder.append(number);
            stringBuilder.append(volName, endDigit + 1, length);
            return stringBuilder.toString();
        }
        if (volName.length() > 4) {
            if (volName.charAt(volName.length() - 4) != '.')// no file extension
                return null;
            StringBuilder stringBuilder = new StringBuilder();
            // Keeps everything up to and including the dot and swaps the extension: "arc.r05"
            // gives "arc.rar".
            stringBuilder.append(volName, 0, volName.length() - 3);
            stringBuilder.append("rar");
            return stringBuilder.toString();
        } else
            return null;
    }

    /**
     * Accepts ASCII '0' to '9' only, unlike Character.isDigit, which also accepts other Unicode
     * digits.
     */
    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
