/*
 * Declares no members, state or behavior, so instances carry nothing.
 */
package util

class Utils
