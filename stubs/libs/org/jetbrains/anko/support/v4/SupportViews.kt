// Stand-in for Anko's support-v4 helpers (org.jetbrains.anko.support.v4, not served): Fragment.find,
// the view of this id in the fragment's view, cast to T. Kotlin, as Anko's is: a reified
// extension function cannot be written in Java.
package org.jetbrains.anko.support.v4

import android.support.v4.app.Fragment
import android.view.View

inline fun <reified T : View> Fragment.find(id: Int): T = view?.findViewById(id) as T
