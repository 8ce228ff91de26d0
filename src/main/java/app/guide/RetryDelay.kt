package app.guide

import kotlinx.coroutines.delay

/**
 * Retries a page load after a short pause, unless the guide has moved on in the meantime.
 */
class RetryDelay(private val row: Int, private val loader: ChannelPager, private val attempt: Int) {
    suspend fun run() {
        delay(1500)
        // row is the generation when this was scheduled; a newer one means the page is stale.
        if (row == loader.generation) loader.loadPage(attempt)
    }
}
