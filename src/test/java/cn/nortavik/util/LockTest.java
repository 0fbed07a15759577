/*
 * Tests Lock with one holder and a second thread: a short wait times out with result 2, and a long
 * wait gets the lock with result 0 once the holder releases it.
 */
package cn.nortavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.nortavik.TestConfig;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;

/**
 * Lock: acquiring with a timeout, waiting for a release.
 */
public class LockTest {

	@Test
	public void aHeldLockTimesOutOrPassesOnWhenReleased() throws Exception {
		TestConfig.load();
		Lock lock = new Lock("t");
		assertEquals(0, lock.lock(0));
		assertTrue(lock.isLocked());
		long start = System.currentTimeMillis();
		assertEquals(2, (int) CompletableFuture.supplyAsync(() -> lock.lock(10)).get());
		// The timed-out attempt returns only after at least 900 ms.
		assertTrue(System.currentTimeMillis() - start >= 900);

		CompletableFuture<Integer> waiting = CompletableFuture.supplyAsync(() -> lock.lock(5000));
		Thread.sleep(200);
		lock.releaseLock();
		assertEquals(0, (int) waiting.get());
		lock.releaseLock();
		assertFalse(lock.isLocked());
	}
}
