// Stands in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which Maven's
// Kotlin compiler lacks: the views of layout common_item that its users reach by id.
package kotlinx.android.synthetic.main.common_item.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.baidu.yunapp.wk.R

val View.mItemIcon get() = findViewById<ImageView>(R.id.mItemIcon)

val View.mItemName get() = findViewById<TextView>(R.id.mItemName)
