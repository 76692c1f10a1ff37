/*
 * Checks TSessionsQueue with capacity 2: adding an existing key replaces its value and moves it to
 * the tail, and add returns true only when a new key at capacity drops the oldest entry.
 */
package com.melvaza.deploy.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TSessionsQueueTest
{
   @Test
   public void readdedSessionMovesToTailAndOldestIsDropped()
   {
      TSessionsQueue q = new TSessionsQueue(2);
      assertFalse(q.add("a", "A1"));
      assertFalse(q.add("b", "B"));
      assertFalse(q.add("a", "A2"));   // same key: replaces, no drop
      assertEquals(Arrays.asList("B", "A2"), q.getVector());
      assertTrue(q.add("c", "C"));     // at capacity: drops the oldest, b
      assertEquals(Arrays.asList("A2", "C"), q.getVector());
   }
}
