/*
 * Sorts newest first because the arguments are compared swapped, so a later lastModified comes
 * earlier.
 */
package collection

import java.io.File

/** Orders files newest first by their last-modified time. */
class FileComparator<T : File> : Comparator<T> {
  override fun compare(first: T, second: T) = second.lastModified().compareTo(first.lastModified())
}
