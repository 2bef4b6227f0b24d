/*
 * Keeps one shared instance over a synchronized map meant for SEIMRoomInfo values keyed by string.
 * Only clear is offered, so nothing in this class adds entries.
 */
package com.solveren.im.cache;

import com.solveren.im.entry.SEIMRoomInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RoomCache implements Cache<String, SEIMRoomInfo> {

  //实例对象
  private static RoomCache instance = new RoomCache();

  //Map
  private Map<String, SEIMRoomInfo> map;

  public RoomCache() {
    map = Collections.synchronizedMap(new HashMap<String, SEIMRoomInfo>());
  }

  public static synchronized RoomCache getInstance() {
    return instance;
  }

  public void clear() {
    map.clear();
  }
}
