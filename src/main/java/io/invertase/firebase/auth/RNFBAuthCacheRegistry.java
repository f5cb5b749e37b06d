/*
 * Wraps a handle map keyed by string handles, giving auth code typed put, get, take and clear
 * operations that each delegate to exactly one map call.
 */
package io.invertase.firebase.auth;

import io.invertase.firebase.common.RNFBHandleCollisionException;
import io.invertase.firebase.common.RNFBHandleMap;

final class RNFBAuthCacheRegistry<V> {

  private final RNFBHandleMap<String, V> map = new RNFBHandleMap<>();

  /**
   * A collision surfaces to the caller as the map's declared checked exception.
   */
  void put(String handle, V value) throws RNFBHandleCollisionException {
    map.put(handle, value);
  }

  boolean putOrDiscard(String handle, V value) {
    return map.putIfAbsent(handle, value);
  }

  void putReplacing(String handle, V value) {
    map.putReplacing(handle, value);
  }

  V get(String handle) {
    return map.get(handle);
  }

  V take(String handle) {
    return map.take(handle);
  }

  void clear() {
    map.takeAll();
  }
}
