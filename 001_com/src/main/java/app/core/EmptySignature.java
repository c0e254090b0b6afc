package app.core;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A signature that adds nothing to the digest, for use where a signature is required but its value doesn't matter.
 */
public final class EmptySignature implements Key {
  /**
   * Single shared instance; the private constructor means getInstance is the only source.
   */
  private static final EmptySignature INSTANCE = new EmptySignature();

  @NonNull
  public static EmptySignature getInstance() {
    return INSTANCE;
  }

  private EmptySignature() {
    // Do nothing.
  }

  @SuppressWarnings("unused")
  @Override
      public void updateDiskCacheKey( @NonNull MessageDigest messageDigest) {
    // Do nothing.
  }

  @SuppressWarnings("RedundantMethodOverride")
  @Override public String toString() {
    return "EmptySignature";
  }
}
