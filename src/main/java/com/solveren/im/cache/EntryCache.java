/*
 * Holds GroupMember entries keyed by string in a synchronized HashMap behind one shared instance
 * created at class load. It offers put, remove and clear, with no lookup.
 */
package com.solveren.im.cache;

import com.solveren.im.entry.GroupMember;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//群成员缓存
public class EntryCache implements Cache<String, GroupMember> {
  //实例对象
  private static EntryCache instance = new EntryCache();

  //Map
  private Map<String, GroupMember> map;

  public EntryCache() {
    map = Collections.synchronizedMap(new HashMap<String, GroupMember>());
  }

  public static synchronized EntryCache getInstance() {
    return instance;
  }

  /**
   * Overwrites an existing entry for the key and returns true.
   */
  public boolean put(String key, GroupMember entry) {
    map.put(key, entry);
    return true;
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
