package it.dorriza.euleriaapp.fragment

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main looper 10 ms at a time, letting Room's threads work, until [done]; [done] is first
 * asked after a step, so a condition that still holds for the screen being left is not taken.
 */
fun runMainLooperUntil(done: () -> Boolean) {
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (done()) return
        Thread.sleep(5)
    }
    throw AssertionError("not reached")
}
