/*
 * Lazily loads the system partition's build.prop into a Properties table once and serves lookups
 * from it. If loading throws, no instance is stored, so the next getInstance call tries again.
 */
package com.fenlerex.screen.recorder.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

class BuildProp {
  private static BuildProp instance;
  private final Properties properties = new Properties();

  private BuildProp() throws IOException {
    properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
  }

  public static BuildProp getInstance() throws IOException {
    if (instance == null) {
      synchronized (BuildProp.class) {
        if (instance == null) instance = new BuildProp();
      }
    }
    return instance;
  }

  /**
   * Returns null for a key that is absent.
   */
  public String getProperty(String key) {
    return properties.getProperty(key);
  }

  public String getPropertyOrDefault(String key, String defaultValue) {
    return properties.getProperty(key, defaultValue);
  }
}
