/*
 * A RecyclerView holder that only wraps a row view and adds nothing.
 */
package app.picker.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(
    private val root: View
) : RecyclerView.ViewHolder(root)
