/*
 * A process-wide cache of SEIMVCard entries keyed by string. It is backed by a synchronized
 * HashMap and reached through one instance created when the class loads.
 */
package com.solveren.im.cache;

import com.solveren.im.entry.SEIMVCard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//实体对象缓存
public class EntityCache implements Cache<String, SEIMVCard> {

  private static EntityCache instance = new EntityCache();

  private Map<String, SEIMVCard> map;

  public EntityCache() {
    map = Collections.synchronizedMap(new HashMap<String, SEIMVCard>());
  }

  public static synchronized EntityCache getInstance() {
    return instance;
  }

  /**
   * Replaces any earlier entry under the same key and returns true.
   */
  public boolean put(String key, SEIMVCard entry) {
    map.put(key, entry);
    return true;
  }

  public SEIMVCard get(String key) {
    return map.get(key);
  }

  public void remove(String key) {
    // Removing a key that is absent does nothing; the contains check and the removal are two
    // separate synchronized calls.
    if(map.containsKey(key)) {
      map.remove(key);
    }
  }

  public void clear() {
    map.clear();
  }
}
