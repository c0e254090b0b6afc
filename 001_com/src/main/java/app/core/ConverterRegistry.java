/*
 * Holds ResourceDecoder converters in named buckets whose key order decides lookup order. add
 * appends an entry to a bucket, creating the bucket and its key on first use; getConverters and
 * getRegisteredClasses walk the keys in list order and each bucket in insertion order, keeping
 * entries whose handles test passes. reorder rearranges the key list without touching the buckets.
 * Every public method and the bucket helper synchronize on the registry, so a lookup never sees a
 * half-updated key list.
 */
package app.core;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.ResourceDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConverterRegistry {
   /**
    * Order of buckets for lookups. A key can sit here without a bucket in entries after reorder,
    * and lookups skip it.
    */
   private final List<String> keys = new ArrayList();
   private final Map<String, List<ConverterRegistry.RegistryEntry<?, ?>>> entries = new HashMap();

   /**
    * Called from add while the lock is already held; Java monitors are reentrant, so the nested
    * synchronized call does not block.
    */
   @NonNull
   private synchronized List<ConverterRegistry.RegistryEntry<?, ?>> getOrCreateEntries(@NonNull String key) {
      if (!this.keys.contains(key)) {
         this.keys.add(key);
      }

      List existing = (List)this.entries.get(key);
      Object result = existing;
      if (existing == null) {
         result = new ArrayList();
         this.entries.put(key, (List<ConverterRegistry.RegistryEntry<?, ?>>)result);
      }

      return (List<ConverterRegistry.RegistryEntry<?, ?>>)result;
   }

   /**
    * The same converter can be added more than once; each call makes a new entry.
    */
   public synchronized <T, R> void add(@NonNull String key, @NonNull ResourceDecoder<T, R> converter, @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
      this.getOrCreateEntries(key).add(new ConverterRegistry.RegistryEntry(dataClass, resourceClass, converter));
   }

   /**
    * Returns a new list, empty when nothing matches, with a converter appearing once per matching
    * registration.
    */
   @NonNull
   public synchronized <T, R> List<ResourceDecoder<T, R>> getConverters(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
      ArrayList result = new ArrayList();
      Iterator keyIterator = this.keys.iterator();

      while(true) {
         while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            List keyEntries = (List)this.entries.get(key);
            if (keyEntries != null) {
               Iterator entryIterator = keyEntries.iterator();

               while(entryIterator.hasNext()) {
                  ConverterRegistry.RegistryEntry entry = (ConverterRegistry.RegistryEntry)entryIterator.next();
                  if (entry.handles(dataClass, resourceClass)) {
                     result.add(entry.converter);
                  }
               }
            }
         }

         return result;
      }
   }

   /**
    * Collects the resource classes of matching entries, each class once, in the order first met.
    */
   @NonNull
   public synchronized <T, R> List<Class<R>> getRegisteredClasses(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
      ArrayList result = new ArrayList();
      Iterator keyIterator = this.keys.iterator();

      while(true) {
         while(keyIterator.hasNext()) {
            String key = (String)keyIterator.next();
            List keyEntries = (List)this.entries.get(key);
            if (keyEntries != null) {
               Iterator entryIterator = keyEntries.iterator();

               while(entryIterator.hasNext()) {
                  ConverterRegistry.RegistryEntry entry = (ConverterRegistry.RegistryEntry)entryIterator.next();
                  if (entry.handles(dataClass, resourceClass) && !result.contains(entry.resourceClass)) {
                     result.add(entry.resourceClass);
                  }
               }
            }
         }

         return result;
      }
   }

   /**
    * Keys named in order come first, in that order, even if never registered; previous keys not
    * named follow in their old relative order. Example: keys [a, b, c] with order [c, x] become
    * [c, x, a, b].
    */
   public synchronized void reorder(@NonNull List<String> order) {
      ArrayList previous = new ArrayList(this.keys);
      this.keys.clear();
      Iterator iterator = order.iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         this.keys.add(key);
      }

      iterator = previous.iterator();

      while(iterator.hasNext()) {
         String key = (String)iterator.next();
         if (!order.contains(key)) {
            this.keys.add(key);
         }
      }

   }

   private static class RegistryEntry<T, R> {
      private final Class<T> dataClass;
      final ResourceDecoder<T, R> converter;
      final Class<R> resourceClass;

      public RegistryEntry(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass, ResourceDecoder<T, R> converter) {
         this.dataClass = dataClass;
         this.resourceClass = resourceClass;
         this.converter = converter;
      }

      /**
       * Matches when the query data class is the entry's data class or a subtype, and the entry's
       * resource class is the requested class or a subtype. Example: an entry for Object data and
       * String results matches a query for Integer data and CharSequence results.
       */
      public boolean handles(@NonNull Class<?> dataClass, @NonNull Class<?> resourceClass) {
         return this.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(this.resourceClass);
      }
   }
}
