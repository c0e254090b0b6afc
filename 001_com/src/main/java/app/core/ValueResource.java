/*
 * Wraps one non-null value as a Glide Resource that reports its runtime class, a fixed size of 1,
 * and nothing to free on recycle.
 */
package app.core;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public class ValueResource<T> implements Resource<T> {
   protected final T value;

   public ValueResource(@NonNull T value) {
      Preconditions.checkNotNull(value);
      this.value = value;
   }

   @Override
   @NonNull
   public Class<T> getResourceClass() {
      // This is the value's runtime class, which may be a subclass of T.
      return (Class<T>)this.value.getClass();
   }

   @Override
   @NonNull
   public final T get() {
      return this.value;
   }

   @Override
   public final int getSize() {
      return 1;
   }

   @Override
   public void recycle() {
   }
}
