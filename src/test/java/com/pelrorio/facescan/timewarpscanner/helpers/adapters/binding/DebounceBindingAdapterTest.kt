/*
 * Checks that a debounced click binding runs its callback once per burst of taps, and again once
 * enough time has passed.
 */
package com.pelrorio.facescan.timewarpscanner.helpers.adapters.binding

import android.os.Looper
import androidx.cardview.widget.CardView
import callbacks.DebounceClickCallback
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DebounceBindingAdapterTest {
  @After
  fun tearDown() {
    stopKoin()
  }

  @Test
  fun burstRunsOnceAndALaterTapRunsAgain() {
    var runs = 0
    val card = CardView(RuntimeEnvironment.getApplication())
    DebounceBindingAdapter.bindDebouncedClick(card, object : DebounceClickCallback {
      override fun invoke() {
        runs++
      }
    })
    // performClick runs synchronously, so all three taps see the same clock time and count as one
    // burst.
    repeat(3) { card.performClick() }
    assertEquals(1, runs)
    // Idling the paused main looper moves Robolectric's SystemClock forward by one second, so the
    // next tap lands after the first.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    card.performClick()
    assertEquals(2, runs)
  }
}
