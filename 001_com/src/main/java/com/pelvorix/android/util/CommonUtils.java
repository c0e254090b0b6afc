/*
 * Holds static helpers for lenient number and boolean parsing, null-tolerant string and object
 * checks, posting to the main thread, stream-to-file copying, a DES-plus-Base64 string codec, and
 * device checks for TV mode and emulators. Most number helpers funnel into parseLongOrDefault, so
 * they share its rules for commas, decimals and bad input. The emulator path runs through the
 * nested EmulatorDetector singleton, which reads Build fields, a system property, device files
 * under /dev and /proc, the telephony operator name and, through AdbPortChecker, the kernel TCP
 * table. Two lazily filled statics are shared across threads: the main-looper Handler and the
 * cached emulatorState flag.
 */
package com.pelvorix.android.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.app.PopVideoPlayer;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.fenlerex.explorer.netfs.utils.HttpUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CommonUtils {
   /**
    * Strips commas and drops everything from the first dot, so "1,234.56" becomes "1234" and
    * yields 1234, and "-3.7" becomes "-3". A null, empty or unparseable value returns
    * defaultValue. ".5" keeps its dot because the dot sits at index 0, so parsing fails and the
    * default comes back.
    */
   public static long parseLongOrDefault(String value, long defaultValue) {
      if (value != null && !value.equals("")) {
         try {
            String text = value.trim().replaceAll(",", "");
            int dotIndex = text.indexOf(".");
            if (dotIndex > 0) {
               text = text.substring(0, dotIndex);
            }

            defaultValue = Long.parseLong(text);
            return defaultValue;
         } catch (Exception e) {
            return defaultValue;
         }
      } else {
         return defaultValue;
      }
   }

   /**
    * Delegates to the lazily created main-looper Handler, so the runnable runs later on the UI
    * thread even when this is called from that thread.
    */
   public static void postToMain(Runnable runnable) {
      getMainHandler().post(runnable);
   }

   /**
    * An existing file of exactly expectedSize counts as already copied, and the input is not read;
    * any other existing file is deleted first. Passing -1 as expectedSize accepts whatever length
    * the stream yields. The input stream is never closed here, so the caller keeps ownership of
    * it.
    */
   public static boolean copyStreamToFile(InputStream input, String path, int expectedSize) {
      File file = new File(path);
      if (file.exists()) {
         if (file.length() == (long)expectedSize) {
            return true;
         }

         file.delete();
      }

      // the target file is removed again unless the copy completed with the expected size
      boolean success = false;
      FileOutputStream output = null;
      try {
         output = new FileOutputStream(file);
         byte[] buffer = new byte[8192];
         int total = 0;

         while(true) {
            int read = input.read(buffer, 0, 8192);
            if (read <= 0) {
               break;
            }

            output.write(buffer, 0, read);
            total += read;
         }

         output.flush();
         output.close();
         // With expectedSize 100 and a stream that ends after 80 bytes, success is false, and the
         // finally block deletes the partial file.
         success = total == expectedSize || expectedSize == -1;
         return success;
      } catch (Exception e) {
         // The output is closed quietly here while success is still false, so the finally block
         // then removes the file.
         FileUtils.closeQuietly(output);
         return false;
      } finally {
         if (!success) {
            new File(path).delete();
         }
      }
   }

   /**
    * Writes the "finishOnDismiss" intent extra that isFinishOnDismiss reads back. A null activity
    * or a null intent is skipped.
    */
   public static void markFinishOnDismiss(Activity activity) {
      if (activity != null && activity.getIntent() != null) {
         activity.getIntent().putExtra("finishOnDismiss", true);
      }

   }

   /**
    * Decodes percent-escapes in the whole URI string, so "%20" becomes a space; a null uri yields
    * null.
    */
   public static String decodeUri(Uri uri) {
      return uri == null ? null : Uri.decode(uri.toString());
   }

   /**
    * Names keep the list's order, because each name is added in the loop's update clause right
    * after next() assigns fileInfo. A null list throws NullPointerException.
    */
   public static List<String> extractNames(List<FileObject> files) {
      ArrayList<String> names = new ArrayList(files.size());

      FileObject fileInfo;
      for(Iterator iterator = files.iterator(); iterator.hasNext(); names.add(fileInfo.getName())) {
         fileInfo = (FileObject)iterator.next();
      }

      return names;
   }

   /**
    * Any non-Activity context counts as alive, while an Activity counts only until isFinishing()
    * turns true. Null is never alive.
    */
   public static boolean isContextAlive(Context context) {
      boolean alive = false;
      if (context != null) {
         if (!(context instanceof Activity)) {
            alive = true;
         } else if (!((Activity)context).isFinishing()) {
            alive = true;
         }
      }

      return alive;
   }

   /**
    * Valid indexes run from 0 through size()-1, so an empty list accepts none; a null list throws.
    */
   public static boolean isValidIndex(List<?> list, int index) {
      boolean valid = true;
      if (index < 0 || index >= list.size()) {
         valid = false;
      }

      return valid;
   }

   /**
    * Behaves like java.util.Arrays.copyOf: a null array raises NullPointerException through throw
    * null, and a negative length raises NegativeArraySizeException.
    */
   public static <T> T[] copyOf(T[] original, int newLength) {
      if (original == null) {
         throw null;
      } else if (newLength >= 0) {
         return copyOfRange(original, 0, newLength);
      } else {
         throw new NegativeArraySizeException();
      }
   }

   /**
    * The new array keeps the runtime component type of original, found by reflection, so a
    * String[] stays a String[]. When the range reaches past the end, the tail stays null: length 3
    * with from 0 and to 5 copies min(5, 3) = 3 elements and leaves two null slots, while to 2
    * copies just two.
    */
   private static <T> T[] copyOfRange(T[] original, int from, int to) {
      int length = original.length;
      if (from > to) {
         throw new IllegalArgumentException();
      } else if (from >= 0 && from <= length) {
         int newLength = to - from;
         int copyLength = Math.min(newLength, length - from);
         Object[] copy = (Object[])Array.newInstance(original.getClass().getComponentType(), newLength);
         System.arraycopy(original, from, copy, 0, copyLength);
         return (T[])copy;
      } else {
         throw new ArrayIndexOutOfBoundsException();
      }
   }

   /**
    * Pairs with encryptWithDefault: both pass true, so the PathUtils2 string step wraps the Base64
    * layer on both sides.
    */
   public static String decryptWithDefault(String text) {
      return decrypt(text, true);
   }

   /**
    * Steps run in this order: optional PathUtils2.decodeString, then Base64 decoding, then
    * DesHexCipher decryption with the constant key string, then conversion of the bytes to a
    * String in the platform default charset. Any exception prints its stack trace and returns
    * null. Text only round-trips when the same key string is used in encrypt.
    */
   public static String decrypt(String text, boolean decodeFirst) {
      String result;
      try {
         byte[] bytes = (new DesHexCipher("MTc0OTUwOTEzMTU4ODM4NDYxOTk")).decrypt(HttpUtils.base64Decode(decodeFirst ? PathUtils2.decodeString(text) : text));
         result = new String(bytes);
      } catch (Exception e) {
         e.printStackTrace();
         result = null;
      }

      return result;
   }

   public static String encryptWithDefault(String text) {
      return encrypt(text, true);
   }

   /**
    * Mirrors decrypt: the text's bytes in the default charset are DES-encrypted with the same
    * constant key string, Base64-encoded, and, if encodeResult is set, passed through
    * PathUtils2.encodeString. A null text throws NullPointerException inside the try, so null is
    * returned after the stack trace is printed.
    */
   public static String encrypt(String text, boolean encodeResult) {
      String result = null;

      try {
         result = HttpUtils.base64Encode((new DesHexCipher("MTc0OTUwOTEzMTU4ODM4NDYxOTk")).encrypt(text.getBytes()));
         if (encodeResult) {
            result = PathUtils2.encodeString(result);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result;
   }

   /**
    * Filled on first use and read only through getMainHandler.
    */
   private static Handler mainHandler;
   /**
    * Cache for isEmulator: -1 until computed, then 0 or 1. It is volatile so that a value stored
    * by one thread is seen by others.
    */
   private static volatile int emulatorState = -1;
    /**
     * The null check is repeated inside the lock so that threads that raced past the first check
     * do not each create their own Handler.
     */
    public static Handler getMainHandler() {
        if (CommonUtils.mainHandler == null) {
            synchronized (CommonUtils.class) {
                if (CommonUtils.mainHandler == null) {
                    CommonUtils.mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return CommonUtils.mainHandler;
    }

   /**
    * True only when the activity that ESActivity reports as top is a PopAudioPlayer or a
    * PopVideoPlayer; no top activity gives false.
    */
   public static boolean isInPlayerActivity() {
      Activity activity = ESActivity.getTopActivity();
      if (activity == null) {
         return false;
      } else {
         boolean isPlayer;
         if (!(activity instanceof PopAudioPlayer) && !(activity instanceof PopVideoPlayer)) {
            isPlayer = false;
         } else {
            isPlayer = true;
         }

         return isPlayer;
      }
   }

   /**
    * trim() removes leading and trailing characters up to U+0020, so null, "" and " \t" are blank,
    * while " a " is not.
    */
   public static boolean isBlank(CharSequence sequence) {
      boolean blank;
      if (sequence != null && sequence.toString().trim().length() != 0) {
         blank = false;
      } else {
         blank = true;
      }

      return blank;
   }

   public static boolean isFinishOnDismiss(Activity activity) {
      boolean result = false;
      if (activity != null) {
         if (activity.getIntent() != null) {
            result = activity.getIntent().getBooleanExtra("finishOnDismiss", false);
         }
      }

      return result;
   }

   public static boolean isNotBlank(CharSequence sequence) {
      boolean notBlank;
      if (!isBlank(sequence)) {
         notBlank = true;
      } else {
         notBlank = false;
      }

      return notBlank;
   }

   /**
    * 4 is the television mode type (Configuration.UI_MODE_TYPE_TELEVISION). A missing
    * UiModeManager is treated as not TV. The service comes from the application instance, so no
    * context argument is needed.
    */
   public static boolean isTvMode() {
      UiModeManager uiModeManager = (UiModeManager)FexApplication.getInstance().getSystemService(Context.UI_MODE_SERVICE);
      boolean tvMode;
      if (uiModeManager == null) {
         tvMode = false;
      } else if (uiModeManager.getCurrentModeType() == 4) {
         tvMode = true;
      } else {
         tvMode = false;
      }

      return tvMode;
   }

   /** A real Android TV box: the system declares the leanback (TV launcher) feature. */
   public static boolean isOnRealAndroidTv() {
      return FexApplication.getInstance().getPackageManager().hasSystemFeature("android.software.leanback");
   }

   /** A screen without touch input, such as a desktop monitor. */
   public static boolean isMonitor(Context context) {
      return !context.getPackageManager().hasSystemFeature("android.hardware.touchscreen");
   }

   /**
    * The cached flag becomes 1 when the UI mode is television or when ScreenUtils.isTvDevice
    * reports true; the EmulatorDetector checks are not consulted here. An exception while checking
    * caches 0, so later calls do not retry.
    */
   public static boolean isEmulator() {
      // result is computed once and cached: -1 unknown, 0 no, 1 yes
      if (emulatorState == -1) {
         try {
            if (!isTvMode() && !ScreenUtils.isTvDevice(FexApplication.getInstance())) {
               emulatorState = 0;
            } else {
               emulatorState = 1;
            }
         } catch (Exception e) {
            e.printStackTrace();
            emulatorState = 0;
         }
      }

      boolean result;
      if (emulatorState == 1) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Returns true only for the same reference or for two Strings with equal content. Distinct but
    * equal objects of other types, such as two separately boxed Integers of 1000, give false, and
    * any null, even two nulls, gives false.
    */
   public static boolean isEqualValue(Object first, Object second) {
      boolean equal = false;
      if (first != null) {
         if (second != null) {
            if (first == second) {
               equal = true;
            } else if (first instanceof String && second instanceof String) {
               equal = first.toString().equals(second.toString());
            }
         }
      }

      return equal;
   }

   /**
    * Checks run in the listed order and stop at the first that reports true. hasQEmuProperty runs
    * first, and a reflection failure inside getSystemProperty surfaces as a NullPointerException
    * that leaves this method.
    */
   public static boolean isRunningOnEmulator(Context context) {
      EmulatorDetector detector = EmulatorDetector.getInstance(context);
      return detector.hasQEmuProperty() || detector.hasExtraEmulatorTrait() || detector.isOperatorNameAndroid() || detector.hasAltEmulatorTrait() || detector.hasEmulatorBuild() || detector.hasPipes() || detector.hasQEmuDrivers() || detector.hasGenyFiles() || detector.hasAdbInEmulator();
   }

   /**
    * A thread without a Looper gets null from myLooper(), which never equals the main looper, so
    * such a thread reports false.
    */
   public static boolean isMainThread() {
      boolean mainThread;
      if (Looper.getMainLooper() == Looper.myLooper()) {
         mainThread = true;
      } else {
         mainThread = false;
      }

      return mainThread;
   }

   public static boolean parseBoolean(Object value) {
      return parseBooleanOrDefault(value, false);
   }

   /**
    * Boolean.parseBoolean does not throw and ignores letter case, so "TRUE" gives true, and any
    * other text, such as "yes", gives false even when defaultValue is true. The default applies
    * only to a null value.
    */
   public static boolean parseBooleanOrDefault(Object value, boolean defaultValue) {
      boolean result = defaultValue;
      if (value == null) {
         return result;
      }

      try {
         result = Boolean.parseBoolean(value.toString());
      } catch (Exception e) {
         return defaultValue;
      }

      return result;
   }

   /**
    * Uses toString() of any object, so a Long of 5 and the string "5.9" both end up as 5; null
    * gives 0.
    */
   public static int parseIntValue(Object value) {
      String text;
      if (value == null) {
         text = null;
      } else {
         text = value.toString();
      }

      return parseIntWithDefault(text, 0);
   }

   /**
    * Strings go straight through, and other objects are converted with toString(); both then share
    * the long-parsing rules.
    */
   public static int parseIntOrDefault(Object value, int defaultValue) {
      if (value == null) {
         return defaultValue;
      } else {
         return value instanceof String ? parseIntWithDefault((String)value, defaultValue) : parseIntWithDefault(value.toString(), defaultValue);
      }
   }

   public static int parseIntString(String text) {
      return parseIntWithDefault(text, 0);
   }

   /**
    * Narrows the parsed long with a plain cast, so values outside int range wrap: "4294967297"
    * parses to 4294967297 and becomes 1.
    */
   public static int parseIntWithDefault(String text, int defaultValue) {
      return (int)parseLongOrDefault(text, (long)defaultValue);
   }

   public static long parseLongValue(Object value, long defaultValue) {
      String text;
      if (value == null) {
         text = null;
      } else {
         text = value.toString();
      }

      return parseLongOrDefault(text, defaultValue);
   }

   public static long parseLongString(String text) {
      return parseLongOrDefault(text, 0L);
   }

   /**
    * Bundles the individual emulator checks used by isRunningOnEmulator. The stored context serves
    * the class loader and the telephony service.
    */
   static class EmulatorDetector {
      private Context context;
      private static EmulatorDetector instance;
      /**
       * Device paths probed by hasPipes; genyPaths is probed by hasGenyFiles, and qemuDrivers
       * holds substrings searched for by hasQEmuDrivers.
       */
      private static String[] qemuPipePaths = new String[]{"/dev/socket/qemud", "/dev/qemu_pipe"};
      private static String[] genyPaths = new String[]{"/dev/socket/genyd", "/dev/socket/baseband_genyd"};
      private static String[] qemuDrivers = new String[]{"goldfish"};

      private EmulatorDetector(Context context) {
         this.context = context;
      }

      /**
       * Stores the application context of the first caller; later calls return that same instance
       * and ignore their own context argument.
       */
      public static EmulatorDetector getInstance(Context context) {
         if (instance == null) {
            synchronized(EmulatorDetector.class) {
               if (instance == null) {
                  instance = new EmulatorDetector(context.getApplicationContext());
               }
            }
         }

         return instance;
      }

      /**
       * Reaches android.os.SystemProperties.get(String) by reflection. The class object is passed
       * as the receiver, which Method.invoke ignores for a static method. IllegalArgumentException
       * is rethrown as is, and any other failure becomes a NullPointerException from throw null.
       */
      public static String getSystemProperty(Context context, String key) {
         try {
            Class propertiesClass = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getMethod = propertiesClass.getMethod("get", String.class);
            return (String)getMethod.invoke(propertiesClass, new String(key));
         } catch (IllegalArgumentException e) {
            throw e;
         } catch (Exception e) {
            throw null;
         }
      }

      /**
       * Wraps the /proc/net/tcp scan, treating any exception, including the IOException it
       * declares, as not found.
       */
      public boolean hasAdbInEmulator() {
         try {
            boolean found = AdbPortChecker.hasAdbListener();
            this.logDetection("hasAdbInEmulator " + found, 10);
            return found;
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }

      public boolean hasAltEmulatorTrait() {
         return false;
      }

      /**
       * Checks the fields in a fixed order and stops at the first match: BOARD "unknown", BRAND or
       * DEVICE "generic", MODEL or PRODUCT "sdk", or HARDWARE "goldfish". Here compareTo == 0
       * means the same as equals.
       */
      public boolean hasEmulatorBuild() {
         String board = Build.BOARD;
         String brand = Build.BRAND;
         String device = Build.DEVICE;
         String hardware = Build.HARDWARE;
         String model = Build.MODEL;
         String product = Build.PRODUCT;
         boolean emulator = false;
         StringBuilder message = new StringBuilder("hasEmulatorBuild ");
         if (board.compareTo("unknown") == 0) {
            this.logDetection(message.append("BOARD:" + board).toString(), 8);
            emulator = true;
         } else if (brand.compareTo("generic") == 0) {
            this.logDetection(message.append("BOARD:" + board).toString(), 8);
            emulator = true;
         } else if (device.compareTo("generic") == 0) {
            this.logDetection(message.append("DEVICE:" + device).toString(), 8);
            emulator = true;
         } else if (model.compareTo("sdk") == 0) {
            this.logDetection(message.append("MODEL:" + model).toString(), 8);
            emulator = true;
         } else if (product.compareTo("sdk") == 0) {
            this.logDetection(message.append("PRODUCT:" + product).toString(), 8);
            emulator = true;
         } else if (hardware.compareTo("goldfish") == 0) {
            this.logDetection(message.append("HARDWARE:" + hardware).toString(), 8);
            emulator = true;
         }

         return emulator;
      }

      public boolean hasExtraEmulatorTrait() {
         return false;
      }

      /**
       * Returns true at the first listed path that exists, and false when none does.
       */
      public boolean hasGenyFiles() {
         String[] paths = genyPaths;
         int count = paths.length;
         int index = 0;

         boolean found;
         while(true) {
            if (index >= count) {
               found = false;
               break;
            }

            String path = paths[index];
            if ((new File(path)).exists()) {
               this.logDetection("hasGenyFiles " + path, 3);
               found = true;
               break;
            }

            ++index;
         }

         return found;
      }

      /**
       * Same first-match scan as hasGenyFiles, over qemuPipePaths.
       */
      public boolean hasPipes() {
         String[] paths = qemuPipePaths;
         int count = paths.length;
         int index = 0;

         boolean found;
         while(true) {
            if (index >= count) {
               found = false;
               break;
            }

            String path = paths[index];
            if ((new File(path)).exists()) {
               this.logDetection("hasPipes " + path, 1);
               found = true;
               break;
            }

            ++index;
         }

         return found;
      }

      /**
       * Reads at most 1024 bytes from each of /proc/tty/drivers and /proc/cpuinfo with a single
       * read call, so text past that point is not searched. Bytes left unfilled stay zero and
       * become NUL characters in content.
       */
      public boolean hasQEmuDrivers() {
         File[] files = new File[]{new File("/proc/tty/drivers"), new File("/proc/cpuinfo")};

         for(int i = 0; i < files.length; ++i) {
            File file = files[i];
            if (file.exists() && file.canRead()) {
               byte[] buffer = new byte[1024];

               try {
                  InputStream stream = new FileInputStream(file);
                  stream.read(buffer);
                  stream.close();
               } catch (Exception e) {
                  e.printStackTrace();
               }

               String content = new String(buffer);
               String[] drivers = qemuDrivers;
               int count = drivers.length;

               for(int j = 0; j < count; ++j) {
                  String driver = drivers[j];
                  if (content.indexOf(driver) != -1) {
                     this.logDetection("hasQEmuDrivers " + driver, 4);
                     return true;
                  }
               }
            }
         }

         return false;
      }

      /**
       * True only when ro.kernel.qemu is exactly "1"; an empty, null or other value gives false.
       */
      public boolean hasQEmuProperty() {
         boolean found = true;
         String value = getSystemProperty(this.context, "ro.kernel.qemu");
         if (TextUtils.isEmpty(value) || !value.equals("1")) {
            found = false;
         }

         if (found) {
            this.logDetection("hasQEmu " + value, 11);
         }

         return found;
      }

      public boolean isOperatorNameAndroid() {
         // The cast assumes the telephony service is present; getSystemService returning null
         // would throw here.
         String operatorName = ((TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
         boolean result;
         // A null operator name counts as a match, as does "Android" in any letter case. The
         // result is logged whether or not it matches.
         if (operatorName == null || operatorName.equalsIgnoreCase("android")) {
            result = true;
         } else {
            result = false;
         }

         this.logDetection("isOperatorNameAndroid " + operatorName, 9);
         return result;
      }

      private void logDetection(String message, int code) {
      }
   }

   static class AdbPortChecker {
      // looks for a listening socket on all addresses whose port is also used by another local address
      public static boolean hasAdbListener() throws IOException {
         boolean found = false;
         BufferedReader reader = null;

         try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/net/tcp")), 1000);
            // Skips the header row of the table.
            reader.readLine();
            ArrayList<TcpEntry> entries = new ArrayList<>();

            while(true) {
               String line = reader.readLine();
               if (line == null) {
                  break;
               }

               // Rows begin with spaces, so splitting on runs of non-word characters yields an
               // empty first token, and fromTokens starts at index 1. For a row "   0:
               // 0100007F:1388 00000000:0000 0A ...", tokens 1 to 3 are "0", "0100007F" and
               // "1388". A row with fewer than 15 tokens throws, which aborts the whole scan and
               // leaves found false.
               entries.add(TcpEntry.fromTokens(line.split("\\W+")));
            }

            reader.close();
            // Only the first row bound to address 0 is used, and its port is the one compared
            // below.
            int listenPort = -1;
            for (TcpEntry entry : entries) {
               if (entry.localAddress == 0L) {
                  listenPort = entry.localPort;
                  break;
               }
            }

            if (listenPort != -1) {
               for (TcpEntry entry : entries) {
                  // For example, a listener on 00000000:1388 (port 5000) together with a row on
                  // 0100007F:1388 sets found.
                  if (entry.localAddress != 0L && entry.localPort == listenPort) {
                     found = true;
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (reader != null) {
               // An IOException from this close is not caught and leaves the method, as its throws
               // clause allows.
               reader.close();
            }
         }

         return found;
      }

      /**
       * Keeps only the two columns the scan needs; the other columns are accepted and then
       * ignored.
       */
      public static class TcpEntry {
         public long localAddress;
         public int localPort;

         public TcpEntry(String slot, String localAddressHex, String localPortHex, String remoteAddress, String remotePort, String state, String txQueue, String rxQueue, String timerActive, String timerJiffies, String retransmits, String uid, String timeout, String inode) {
            // The parsed slot is not stored, but a non-hex slot throws NumberFormatException and
            // so rejects the row.
            Integer.parseInt(slot, 16);
            // The address is parsed as a long because eight hex digits such as "FFFFFFFF" exceed
            // the int range.
            this.localAddress = Long.parseLong(localAddressHex, 16);
            // The port column is hex, so "1388" becomes 5000.
            this.localPort = Integer.parseInt(localPortHex, 16);
         }

         /**
          * Passes tokens 1 to 14 to the constructor's parameters in column order.
          */
         static TcpEntry fromTokens(String[] tokens) {
            return new TcpEntry(tokens[1], tokens[2], tokens[3], tokens[4], tokens[5], tokens[6], tokens[7], tokens[8], tokens[9], tokens[10], tokens[11], tokens[12], tokens[13], tokens[14]);
         }
      }
   }
}
