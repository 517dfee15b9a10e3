package models

/** A picture of the collection: its file's formatted date and its path. */
data class CollectionItem(val date: String, val path: String)
