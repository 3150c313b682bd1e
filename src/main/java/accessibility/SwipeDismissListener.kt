package accessibility

import android.view.View

/** Told when the user swipes [view] away; returns whether it was dismissed. */
interface SwipeDismissListener {
    fun onSwipeDismiss(view: View): Boolean
}
