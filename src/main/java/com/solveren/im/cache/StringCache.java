/*
 * A string-to-string cache backed by a synchronized HashMap. Its single instance is created when
 * the class loads, and get, put, remove and clear act on that one map.
 */
package com.solveren.im.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//字符串缓存
public class StringCache implements Cache<String, String> {

  private static StringCache instance = new StringCache();

  private Map<String, String> map;

  public StringCache() {
    map = Collections.synchronizedMap(new HashMap<String, String>());
  }

  public static synchronized StringCache getInstance() {
    return instance;
  }

  /**
   * Stores or replaces the value under the key.
   */
  public boolean put(String key, String entity) {
    map.put(key, entity);
    return false;
  }

  /**
   * Returns null when the key is absent.
   */
  public String get(String key) {
    return map.get(key);
  }

  public void remove(String key) {
    if(map.containsKey(key)) {
      map.remove(key);
    }
  }

  public void clear() {
    map.clear();
  }
}
