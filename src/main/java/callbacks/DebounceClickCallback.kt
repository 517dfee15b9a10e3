package callbacks

/** The action a debounced view runs on an accepted tap. */
interface DebounceClickCallback : () -> Unit
