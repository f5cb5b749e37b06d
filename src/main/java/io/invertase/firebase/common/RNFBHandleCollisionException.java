package io.invertase.firebase.common;

/** Thrown when a handle is put that the map already holds. */
public class RNFBHandleCollisionException extends Exception {

  public RNFBHandleCollisionException(Object handle) {
    super("Handle already in use: " + handle);
  }
}
