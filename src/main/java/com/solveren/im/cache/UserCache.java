/*
 * A shared cache of KeyValue entries keyed by string, using a synchronized HashMap and one
 * instance created at class load.
 */
package com.solveren.im.cache;

import com.solveren.im.entry.KeyValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//用户缓存
public class UserCache implements Cache<String, KeyValue> {

  //实例对象
  private static UserCache instance = new UserCache();

  //Map
  private Map<String, KeyValue> map;

  public UserCache() {
    map = Collections.synchronizedMap(new HashMap<String, KeyValue>());
  }

  public static synchronized UserCache getInstance() {
    return instance;
  }

  /**
   * Stores or replaces the entry under the key.
   */
  public boolean put(String key, KeyValue entity) {
    map.put(key, entity);
    return false;
  }

  /**
   * Looks up by the same string key that put used, and returns null when it is missing.
   */
  public KeyValue get(String jid) {
    return map.get(jid);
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
