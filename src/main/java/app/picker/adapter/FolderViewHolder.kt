/*
 * Holds one folder row's root view, which FolderAdapter uses to find the row's child views. When
 * the holder is created, it sets the row's img view to the folder icon drawable.
 */
package app.picker.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import vn.talrolor.golivestream.Drawable2 as DrawableResources
import vn.talrolor.golivestream.ViewIds as IdResources

class FolderViewHolder(
    val root: View
) : RecyclerView.ViewHolder(root) {

    init {
        // Show the folder icon.
        root.findViewById<ImageView>(IdResources.img)
            .apply {
                setImageResource(DrawableResources.oss_media_ic_folder_icon)
            }
    }
}
