package ashy.earl.common.util

/**
 * The state a retry policy keeps on a Retryable between its failures.
 */
interface RetryContext
