package app.permission

import androidx.fragment.app.Fragment

/** A page fragment that gives the title of its tab. */
abstract class TitledFragment : Fragment() {
    open fun tabTitle(): String = ""
}
