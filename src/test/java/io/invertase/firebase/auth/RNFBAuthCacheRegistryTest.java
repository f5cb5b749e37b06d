package io.invertase.firebase.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import io.invertase.firebase.common.RNFBHandleCollisionException;

import org.junit.Test;

public class RNFBAuthCacheRegistryTest {

  @Test
  public void registryKeepsOneValuePerHandle() throws Exception {
    RNFBAuthCacheRegistry<String> registry = new RNFBAuthCacheRegistry<>();
    registry.put("h1", "a");
    RNFBHandleCollisionException collision =
        assertThrows(RNFBHandleCollisionException.class, () -> registry.put("h1", "b"));
    assertTrue(collision.getMessage().contains("h1"));
    assertEquals("a", registry.get("h1"));

    assertFalse(registry.putOrDiscard("h1", "c"));
    assertTrue(registry.putOrDiscard("h2", "d"));
    registry.putReplacing("h1", "e");
    assertEquals("e", registry.get("h1"));

    assertEquals("e", registry.take("h1"));
    assertNull(registry.get("h1"));
    assertNull(registry.take("h1"));

    registry.clear();
    assertNull(registry.get("h2"));
    registry.put("h2", "f");
    assertEquals("f", registry.get("h2"));
  }
}
