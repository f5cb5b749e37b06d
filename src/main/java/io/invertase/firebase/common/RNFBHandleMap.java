package io.invertase.firebase.common;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** A thread-safe map from handles to values. */
public class RNFBHandleMap<K, V> {

  private final ConcurrentHashMap<K, V> map = new ConcurrentHashMap<>();

  /** Stores the value; a handle that is already taken throws. */
  public void put(K handle, V value) throws RNFBHandleCollisionException {
    if (map.putIfAbsent(handle, value) != null) {
      throw new RNFBHandleCollisionException(handle);
    }
  }

  /** Stores the value unless the handle is taken; returns whether it stored. */
  public boolean putIfAbsent(K handle, V value) {
    return map.putIfAbsent(handle, value) == null;
  }

  public void putReplacing(K handle, V value) {
    map.put(handle, value);
  }

  public V get(K handle) {
    return map.get(handle);
  }

  /** Removes and returns the value of the handle, or null. */
  public V take(K handle) {
    return map.remove(handle);
  }

  /** Removes and returns all values. */
  public List<V> takeAll() {
    List<V> values = new ArrayList<>();
    for (K handle : map.keySet()) {
      V value = map.remove(handle);
      if (value != null) {
        values.add(value);
      }
    }
    return values;
  }
}
