package types

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

object ResourceLoader {
    // AppCompat also loads vector and tinted drawables on older platforms.
    fun loadDrawable(context: Context, resourceId: Int): Drawable? = AppCompatResources.getDrawable(context, resourceId)
}
