/*
 * A shared cache of SEIMGroup objects keyed by string. It keeps one eagerly created instance over
 * a synchronized HashMap, with put, get, remove and clear.
 */
package com.solveren.im.cache;

import com.solveren.im.entry.SEIMGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//讨论组缓存
public class GroupCache implements Cache<String, SEIMGroup> {

  private static GroupCache instance = new GroupCache();

  private Map<String, SEIMGroup> map;

  public GroupCache() {
    map = Collections.synchronizedMap(new HashMap<String, SEIMGroup>());
  }

  public static synchronized GroupCache getInstance() {
    return instance;
  }

  /**
   * A repeated key replaces the stored group, and the method returns true.
   */
  public boolean put(String key, SEIMGroup entity) {
    map.put(key, entity);
    return true;
  }

  public SEIMGroup get(String key) {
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
