/*
 * Holds one fixed, read-only set of sixteen HTTP status codes as a shared constant.
 */
package app.player2;

import java.util.Set;

public abstract class RetryableHttpCodes {
    public static final Set RETRYABLE_HTTP_CODES = kotlin.collections.SetsKt.setOf(new Integer[]{401, 403, 405, 406, 407, 423, 429, 451, 456, 458, 503, 509, 511, 512, 513, 551});
}
