// Stand-in for material's SwipeDismissBehavior (no material jar here): the swipe settings that
// PayloadHelper tunes and reads, and whether a view may be swiped away.
package com.google.android.material.behavior

import android.view.View

open class SwipeDismissBehavior<V : View> {
    /** Swipe distance, as a fraction of the width, where the view starts to fade. */
    @JvmField
    var alphaStartSwipeDistance = 0.0f

    /** Swipe distance, as a fraction of the width, where the view is fully faded. */
    @JvmField
    var alphaEndSwipeDistance = 0.5f

    /** Swipe direction: 0 start to end, 1 end to start, 2 either. */
    @JvmField
    var swipeDirection = 2

    /** Whether [view] may be swiped away; any view may unless a subclass says otherwise. */
    open fun canSwipeDismissView(view: View): Boolean = true
}
