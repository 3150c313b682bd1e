// Stand-in for material's MaterialButtonToggleGroup (no material jar here): a row of buttons.
package com.google.android.material.button

import android.content.Context
import android.widget.LinearLayout

open class MaterialButtonToggleGroup(context: Context) : LinearLayout(context)
