/*
 * Wraps one MD5 MessageDigest: feed bytes with update, then computeDigest returns the hash and
 * resets the digest for reuse.
 */
package app.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Digest {

  private MessageDigest digest;

  Md5Digest() {
    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  byte[] computeDigest() {
    return digest.digest();
  }

  void update(byte[] arr) {
    digest.update(arr);
  }
}
