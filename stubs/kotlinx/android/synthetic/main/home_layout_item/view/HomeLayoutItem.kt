// Stands in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic), which Maven's
// Kotlin compiler lacks: the views of layout home_layout_item that its users reach by id.
package kotlinx.android.synthetic.main.home_layout_item.view

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.baidu.yunapp.wk.R

val View.mItems get() = findViewById<RecyclerView>(R.id.mItems)

val View.mTitle get() = findViewById<TextView>(R.id.mTitle)

val View.mRight get() = findViewById<TextView>(R.id.mRight)
