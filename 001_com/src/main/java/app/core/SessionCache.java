/*
 * Keeps archive extractors by key together with the time each was last put or found by get. A
 * background thread started when the class loads scans those times and releases and drops idle
 * extractors. get refreshes the time only on a hit, so repeated lookups keep an entry alive.
 */
package app.core;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Process-wide extractor cache shared by all callers. Both maps are synchronized individually, and
 * updates that touch both hold the lastAccess lock.
 */
public class SessionCache {
   /**
    * Both maps start with capacity 5 but have no size limit; entries leave only through the
    * cleaner.
    */
   private static Map<String, ArchiveExtractor> cache = Collections.synchronizedMap(new LinkedHashMap<>(5));
   private static Map<String, Long> lastAccess = Collections.synchronizedMap(new LinkedHashMap<>(5));
   // every 5 minutes, releases entries not accessed for 15 minutes
   private static final Thread cleaner = new Thread() {
      @Override
      public void run() {
         while(true) {
            ArrayList<String> expired = new ArrayList<>(5);
            // Sleeps before each scan, so the first runs five minutes after class load and an idle
            // entry may wait up to about twenty minutes before release.
            SystemClock.sleep(300000L);
            long now = System.currentTimeMillis();
            Iterator iterator;
            // Expired keys are gathered under the lock first and each is checked again under the
            // lock before release, because get can refresh it in between; now stays the scan start
            // time, so any later access keeps the entry.
            synchronized(SessionCache.lastAccess) {
               iterator = SessionCache.lastAccess.entrySet().iterator();

               while(iterator.hasNext()) {
                  Entry entry = (Entry)iterator.next();
                  if (now - ((Long)entry.getValue()) >= 900000L) {
                     expired.add((String)entry.getKey());
                  }
               }
            }

            iterator = expired.iterator();

            while(iterator.hasNext()) {
               String key = (String)iterator.next();
               synchronized(SessionCache.lastAccess) {
                  Long last = SessionCache.lastAccess.get(key);
                  if (last == null || now - last < 900000L) {
                     continue;
                  }
                  ArchiveExtractor extractor = SessionCache.cache.get(key);
                  if (extractor != null) {
                     // release runs while the lastAccess lock is held, so get and put wait for it
                     // to finish.
                     extractor.release();
                     SessionCache.cache.remove(key);
                     SessionCache.lastAccess.remove(key);
                  }
               }
            }
         }
      }
   };

   static {
      cleaner.start();
   }

   public static ArchiveExtractor get(String key) {
      synchronized(lastAccess) {
         ArchiveExtractor extractor = cache.get(key);
         if (extractor != null) {
            lastAccess.put(key, System.currentTimeMillis());
         }

         return extractor;
      }
   }

   /**
    * Replacing an existing key swaps the extractor without calling release on the old one and
    * resets its time.
    */
   public static void put(String key, ArchiveExtractor extractor) {
      synchronized(lastAccess) {
         cache.put(key, extractor);
         lastAccess.put(key, System.currentTimeMillis());
      }
   }
}
