package res

import android.content.Context
import android.content.res.ColorStateList
import androidx.appcompat.content.res.AppCompatResources

object ColorResources {
    fun getColorStateList(context: Context, resourceId: Int): ColorStateList? =
        AppCompatResources.getColorStateList(context, resourceId)
}
