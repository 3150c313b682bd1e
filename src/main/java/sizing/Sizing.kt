package sizing

import android.view.View
import measure.Dimension

object Dimensions {
    // The side takes the source's own size.
    @JvmField
    val UNDEFINED: Dimension = object : Dimension {
        override fun toString(): String = "Undefined"
    }
}

data class PixelDimension(val px: Int) : Dimension

data class TargetSize(val width: Dimension, val height: Dimension) {
    companion object {
        // Both sides undefined: the original size.
        @JvmField
        val ORIGINAL: TargetSize = TargetSize(Dimensions.UNDEFINED, Dimensions.UNDEFINED)
    }
}

// The view whose size is wanted; with subtractPadding its padding is taken off both sides.
class ViewSizeSource(val view: View, val subtractPadding: Boolean)
