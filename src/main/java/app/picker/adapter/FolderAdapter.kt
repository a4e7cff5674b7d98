/*
 * Shows folders in a RecyclerView, one row per folder, with its display name and, when it has
 * photos, a Glide thumbnail of its cover. Tapping a row hands that folder to the optional
 * listener. The list sits in a replaceable field that item counting, binding and clicks all index
 * by adapter position, so setFolders changes what later binds and clicks see.
 */
package app.picker.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.picker.model.Folder
import app.picker.model.Photo
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import vn.talrolor.golivestream.ViewIds as IdResources
import vn.talrolor.golivestream.R.layout as LayoutResources
import gallery.callback.Callback
import java.io.File

internal open class FolderAdapter(
    private val context: Context,
    listOfFolders: List<Folder>,
    private val listener: Callback<Folder>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by getItemCount, onBindViewHolder and onItemClicked, and swapped by setFolders.
     */
    private var folders = listOfFolders

    /** Loads the cover photo's thumbnail into [view]. */
    private fun loadThumbnail(photo: Photo, view: ImageView) {
        val photoGlideOptions = RequestOptions()
        val context: Context = view.context

        // Remote photos load from their URL and local files from a file URI built from the path. A
        // photo that is neither, or lacks the url or path it needs, gets no load request.
        when {
            photo.isRemote() -> {
                // Show server thumbnail
                photo.url?.let {
                    Glide.with(context)
                        .load(photo.url)
                        .apply(photoGlideOptions)
                        .into(view)

                }
            }

            photo.isLocalFile() -> {
                photo.path?.let { path ->
                    // Show thumbnail of file
                    Glide.with(context)
                        .load(Uri.fromFile(File(path)))
                        .apply(photoGlideOptions)
                        .into(view)
                }

            }

            else ->  photo.toString()
        }
    }

    private fun onItemClicked(position: Int, view: View) {
        // Does nothing when the adapter was built with a null listener.
        listener?.onResult(folders[position])
    }

    override fun getItemCount(): Int {
        return folders.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutResources.oss_item_folder_selection, parent, false)
        return FolderViewHolder(view)
    }

    fun setFolders(folders: List<Folder>) {
        this.folders = folders
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, so this cast to FolderViewHolder holds.
        val folderHolder = viewHolder as FolderViewHolder

        // Item click
        folderHolder.root.setOnClickListener { view ->
            onItemClicked(position, view)
        }

        with(folderHolder) {
            root.findViewById<TextView>(IdResources.folderName).text =
                folders[position].displayName

            val folder = folders[position]
            // A recycled holder keeps the visibility from its last bind, so the image view is set
            // to visible or gone on every bind, not only hidden once.
            if (folder.hasPhotos()) {
                root.findViewById<ImageView>(IdResources.backgroundImage)
                    .visibility = View.VISIBLE
                // The cover is cast to Photo so loadThumbnail can choose between its url and its
                // path.
                val photo = folder.getCover() as Photo
                loadThumbnail(photo, root.findViewById(IdResources.backgroundImage))
            } else {
                root.findViewById<ImageView>(IdResources.backgroundImage)
                    .visibility = View.GONE
            }
        }
    }
}
