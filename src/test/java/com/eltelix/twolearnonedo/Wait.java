package com.eltelix.twolearnonedo;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds: server replies come from worker threads, so this is a bounded real-time wait. */
final class Wait {

    private Wait() {
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // Wall-clock limit: worker threads don't follow looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs main-looper tasks due in the next 100 ms, where replies are delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in time");
    }
}
