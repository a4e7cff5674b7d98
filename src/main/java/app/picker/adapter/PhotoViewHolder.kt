/*
 * A RecyclerView holder for a photo row. Reading photoFile before it is assigned throws.
 */
package app.picker.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.picker.model.Photo

class PhotoViewHolder(
    private val root: View
) : RecyclerView.ViewHolder(root) {

    lateinit var photoFile: Photo
}
