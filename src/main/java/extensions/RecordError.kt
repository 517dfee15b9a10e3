/*
 * Top-level shorthand that forwards the tag and throwable unchanged to Extensions.logException.
 */
package extensions

import utils.Extensions

fun recordError(tag: String, e: Throwable) = Extensions.logException(tag, e)
