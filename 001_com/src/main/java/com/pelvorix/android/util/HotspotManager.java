/*
 * Controls the device's Wi‑Fi hotspot through static methods that share one WifiManager, cached
 * reflective handles to its access-point methods, and the current hotspot configuration and
 * reservation. The static initializer looks up those handles once. startHotspot turns Wi‑Fi off,
 * then starts a local-only hotspot on API 26+ or enables an access point with a generated
 * configuration. Every start result, stop callback or failure is sent to registered ConfigListener
 * instances, with null meaning no hotspot. stopHotspot releases the reservation, disables the
 * access point and clears the stored configuration.
 */
package com.pelvorix.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.network.EsNetworkActivity;
import com.zenberix.runtime.PermissionUtils;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

@SuppressLint("WifiManagerLeak")
public class HotspotManager {
   /**
    * Each reflective handle stays null when the static initializer cannot find it; invoking a null
    * handle throws, and every caller catches that and falls back to its failure value.
    */
   @RequiresPermission(Manifest.permission.WRITE_SETTINGS)
   private static Method setWifiApEnabledMethod;
   private static Method getWifiApStateMethod;
   private static Method setWifiApConfigMethod;
   private static WifiManager wifiManager = null;
   /**
    * Listeners in registration order, with no duplicates because addListener checks first.
    */
   private static final List<HotspotManager.ConfigListener> listeners = new ArrayList();
   /**
    * Last configuration sent to listeners; it is null whenever no hotspot is known to be running.
    */
   private static WifiConfiguration hotspotConfig = null;
   /**
    * Set only on API 26+ in onStarted; closing it releases the local-only hotspot.
    */
   private static WifiManager.LocalOnlyHotspotReservation hotspotReservation = null;

   public static void stopHotspot() {
      // The reservation is closed first to release a local-only hotspot; the reflective disable
      // below also covers the legacy access point, and its result is ignored.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hotspotReservation != null) {
         hotspotReservation.close();
      }

      setHotspotEnabled((WifiConfiguration)null, false);
      hotspotConfig = null;
   }

   public static String getConnectedSsid() {
      String ssid = null;
      WifiInfo connectionInfo = wifiManager.getConnectionInfo();
      if (connectionInfo != null) {
         ssid = connectionInfo.getSSID();
      }

      return ssid;
   }

   @Nullable
   public static String getLocalIpAddress() {
      try {
         // Returns the first IPv4 address of the first qualifying interface in enumeration order,
         // or null when none qualifies or the enumeration throws.
         Enumeration interfaces = NetworkInterface.getNetworkInterfaces();

         while(true) {
            NetworkInterface networkInterface;
            String name;
            do {
               do {
                  do {
                     do {
                        do {
                           if (!interfaces.hasMoreElements()) {
                              return null;
                           }

                           networkInterface = (NetworkInterface)interfaces.nextElement();
                           // The name is upper-cased so the RMNET and PPP prefix checks match any
                           // case; interfaces without a hardware address or that are down are also
                           // skipped.
                           name = networkInterface.getName().toUpperCase();
                        } while(name.equalsIgnoreCase("lo"));
                     } while(name.startsWith("RMNET"));
                  } while(name.startsWith("PPP"));
               } while(networkInterface.getHardwareAddress() == null);
            } while(!networkInterface.isUp());

            Enumeration addresses = networkInterface.getInetAddresses();

            while(addresses.hasMoreElements()) {
               InetAddress address = (InetAddress)addresses.nextElement();
               // If an interface has only IPv6 addresses, this loop finds nothing and the outer
               // loop moves on to the next interface.
               if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                  byte[] bytes = address.getAddress();
                  // Java bytes are signed, so masking with 255 turns, for example, -64 into 192,
                  // which gives dotted output such as 192.168.43.1.
                  return (bytes[0] & 255) + "." + (bytes[1] & 255) + "." + (bytes[2] & 255) + "." + (bytes[3] & 255);
               }
            }
         }
      } catch (Exception e) {
         Logger.e("WifiPreference IpAddress", e.toString());
         return null;
      }
   }

   public static WifiConfiguration getHotspotConfig() {
      return hotspotConfig;
   }

   public static int getHotspotState() {
      // This value is returned when the reflective call throws or yields null, including when the
      // handle was never found.
      int state = 14;
      try {
         Integer result = (Integer)getWifiApStateMethod.invoke(wifiManager);
         if (result != null) {
            state = result.intValue();
         }
      } catch (Exception e) {
      }

      return state;
   }

   public static boolean isHotspotEnabled() {
      boolean enabled = false;
      // Only state 13 counts as enabled; the fallback 14 and every other value read as disabled.
      if (getHotspotState() == 13) {
         enabled = true;
      }

      return enabled;
   }

   private static void notifyListeners(WifiConfiguration configuration) {
      Iterator iterator = listeners.iterator();

      // Every listener receives the same configuration object, or null.
      while(iterator.hasNext()) {
         ((HotspotManager.ConfigListener)iterator.next()).onConfigChanged(configuration);
      }

   }

   public static void addListener(HotspotManager.ConfigListener listener) {
      // contains compares with equals, so registering the same listener twice leaves one entry and
      // it is notified once.
      if (!listeners.contains(listener)) {
         listeners.add(listener);
      }

   }

   public static void setHotspotConfig(WifiConfiguration configuration) {
      try {
         // Any failure, including a missing handle, is caught here, so the caller gets no sign
         // that the configuration was not applied.
         setWifiApConfigMethod.invoke(wifiManager, configuration);
      } catch (Exception e) {
      }

   }

   @RequiresPermission(Manifest.permission.WRITE_SETTINGS)
   public static boolean setHotspotEnabled(WifiConfiguration configuration, boolean enable) {
      // Wi‑Fi is turned off first only when enabling while Wi‑Fi is enabling or enabled. A
      // SecurityException from that call is ignored, and the enable is still attempted.
      int wifiState = wifiManager.getWifiState();
      if (enable && (wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_ENABLED)) {
         try {
            wifiManager.setWifiEnabled(false);
         } catch (SecurityException e) {
         }
      }

      try {
         Boolean result = (Boolean)setWifiApEnabledMethod.invoke(wifiManager, configuration, enable);
         // A null or false result and any reflection exception all return false; the method
         // returns true only when the platform call returned true.
         if (result == null || !result) {
            return false;
         }
      } catch (Exception e) {
         return false;
      }

      return true;
   }

   public static void startHotspot() {
      // This disable has no SecurityException guard, unlike the one in setHotspotEnabled, so a
      // refusal reaches the caller.
      if (wifiManager.isWifiEnabled()) {
         wifiManager.setWifiEnabled(false);
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         startLocalOnlyHotspot();
      } else {
         startLegacyHotspot();
      }
   }

   @RequiresApi(
      api = 26
   )
   private static void startLocalOnlyHotspot() {
      // Without location permission, or with GPS off, the method returns silently and leaves
      // shared state and listeners untouched.
      if (PermissionUtils.hasLocationPermission(FexApplication.getInstance())) {
         if (!PermissionUtils.isGpsEnabled(FexApplication.getInstance())) {
            return;
         }

         try {
            wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
               // Resets both shared fields and tells listeners there is no hotspot.
               private void clearState() {
                  HotspotManager.hotspotReservation = null;
                  HotspotManager.hotspotConfig = null;
                  HotspotManager.notifyListeners((WifiConfiguration)null);
               }

               @Override
               public void onFailed(int reason) {
                  HotspotManager.hotspotConfig = null;
                  HotspotManager.hotspotReservation = null;
                  HotspotManager.notifyListeners(HotspotManager.hotspotConfig);
               }

               @Override
               public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
                  // A missing reservation or a missing configuration is treated as no hotspot.
                  if (reservation == null) {
                     this.clearState();
                  } else {
                     WifiConfiguration configuration = reservation.getWifiConfiguration();
                     if (configuration == null) {
                        this.clearState();
                     } else {
                        // The reservation is kept so stopHotspot can close it, and the
                        // configuration becomes what getHotspotConfig returns.
                        HotspotManager.hotspotReservation = reservation;
                        String ssid = configuration.SSID;
                        String preSharedKey = configuration.preSharedKey;
                        HotspotManager.hotspotConfig = configuration;
                        HotspotManager.notifyListeners(HotspotManager.hotspotConfig);
                     }
                  }
               }

               @Override
               public void onStopped() {
                  // The system ended the hotspot, so both shared fields are cleared before
                  // listeners receive null.
                  HotspotManager.hotspotConfig = null;
                  HotspotManager.hotspotReservation = null;
                  HotspotManager.notifyListeners((WifiConfiguration)null);
               }
            }, null);
         } catch (Exception e) {
         }

      }
   }

   private static void startLegacyHotspot() {
      WifiConfiguration configuration = new WifiConfiguration();
      // The suffix ranges from 0 to 9999, giving names such as AndroidShare_42.
      configuration.SSID = "AndroidShare_" + (new Random()).nextInt(10000);
      configuration.preSharedKey = EsNetworkActivity.randomHotspotKey(new SecureRandom());
      configuration.hiddenSSID = false;
      configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
      configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
      String[] keyMgmtNames = WifiConfiguration.KeyMgmt.strings;
      int index = 0;

      // index of WPA2_PSK, falling back to 4 when the platform does not list it
      int keyMgmt;
      while(true) {
         if (index >= keyMgmtNames.length) {
            keyMgmt = 4;
            break;
         }

         // The bit to set is the name's position in the platform's own KeyMgmt table, so it stays
         // aligned with the bitset indices.
         if (keyMgmtNames[index].equals("WPA2_PSK")) {
            keyMgmt = index;
            break;
         }

         ++index;
      }

      configuration.allowedKeyManagement.set(keyMgmt);
      configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
      configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
      configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
      configuration.status = WifiConfiguration.Status.ENABLED;

      try {
         // The handle is looked up again here instead of using the cached field, so this path does
         // not rely on the static initializer having found it.
         Method setEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
         if ((Boolean)setEnabledMethod.invoke(wifiManager, configuration, true)) {
            hotspotConfig = configuration;
         } else {
            hotspotConfig = null;
         }
      } catch (Exception e) {
         hotspotConfig = null;
      }

      // Listeners receive either the new configuration or null after any failure.
      notifyListeners(hotspotConfig);
   }

   public static void removeListener(HotspotManager.ConfigListener listener) {
      // Removing a listener that was never registered leaves the list unchanged.
      listeners.remove(listener);
   }

   static {
      try {
         // Runs once, on first use of the class. Only NoSuchMethodException is caught, so once one
         // lookup fails, the handles after it are never looked up and stay null.
         wifiManager = (WifiManager)FexApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
         Class[] parameterTypes = new Class[]{WifiConfiguration.class, Boolean.TYPE};
         setWifiApEnabledMethod = WifiManager.class.getMethod("setWifiApEnabled", parameterTypes);
         getWifiApStateMethod = WifiManager.class.getMethod("getWifiApState");
         parameterTypes = new Class[]{WifiConfiguration.class};
         setWifiApConfigMethod = WifiManager.class.getMethod("setWifiApConfiguration", parameterTypes);
      } catch (NoSuchMethodException e) {
      }

   }

   /**
    * Receives the active hotspot configuration, or null when the hotspot stopped, failed or could
    * not start.
    */
   public interface ConfigListener {
      void onConfigChanged(WifiConfiguration configuration);
   }
}
