/*
 * Defines a package-private handle type offering one no-argument remove operation.
 */
package io.invertase.firebase.auth;

interface AuthListenerHandle {
  void remove();
}
