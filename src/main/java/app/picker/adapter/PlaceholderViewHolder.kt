/*
 * A RecyclerView holder that wraps a placeholder row view and keeps no other state.
 */
package app.picker.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(
    private val root: View
) : RecyclerView.ViewHolder(root)
