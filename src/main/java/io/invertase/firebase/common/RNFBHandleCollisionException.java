package io.invertase.firebase.common;

/** Thrown when a handle is put that the map already holds. */
public class RNFBHandleCollisionException extends Exception {

  private final Object handle;

  public RNFBHandleCollisionException(Object handle) {
    super("Handle already in use: " + handle);
    this.handle = handle;
  }

  public Object getHandle() {
    return handle;
  }
}
