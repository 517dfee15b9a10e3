package common

import androidx.fragment.app.Fragment

/** Base of the app's screens. */
abstract class ScreenFragment : Fragment()
