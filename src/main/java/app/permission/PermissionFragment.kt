/*
 * Base of the media picker screens: inflates the screen's layout, asks for the permissions through
 * PermissionKt (requestPermissions, handlePermissionResult), passes the outcome to the gallery
 * callback and, once granted, shows the device's videos (VideoCursorLoader) in a grid inside
 * baseContainer. Tapping a video selects it; the done button checks the selection limits and hands
 * the selected videos to onMediaSelected.
 */
package app.permission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.video.gallery.VideoCursorLoader
import app.video.gallery.VideoFile
import com.bumptech.glide.Glide
import gallery.Gallery
import gallery.GalleryConfig
import gallery.selection.SelectionSizeChecker
import vn.talrolor.golivestream.R
import vn.talrolor.golivestream.ViewIds

abstract class PermissionFragment : Fragment() {

    /**
     * onCreateView inflates this layout; it must hold baseContainer for the video grid to appear
     * and baseToolbar for showToolbar to have any effect.
     */
    abstract fun layoutId(): Int

    open fun showsPhotos(): Boolean = true

    open fun showsVideos(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asking only once the view exists means showVideos can find baseContainer when the grant
        // comes back.
        requestPermissions()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlePermissionResult(requestCode, grantResults)
    }

    open fun initViews() {
    }

    fun showToolbar(show: Boolean) {
        // Does nothing when the view is already gone or the layout has no baseToolbar.
        view?.findViewById<View>(ViewIds.baseToolbar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    open fun onPermissionsGranted() {
        val config = Gallery.galleryConfig
        // The callback hears that the gallery opened before any videos are loaded.
        config.callback.onGalleryOpened()
        if (showsVideos()) showVideos(config)
    }

    open fun onNeverAskAgain() {
        Gallery.galleryConfig.callback.onPermissionPermanentlyDenied()
    }

    open fun onPermissionDenied() {
        Gallery.galleryConfig.callback.onPermissionDenied()
    }

    private fun showVideos(config: GalleryConfig) {
        // Returns quietly if the view is destroyed or has no baseContainer.
        val container = view?.findViewById<ViewGroup>(ViewIds.baseContainer) ?: return
        // Clearing first stops a repeated grant from stacking a second grid in the container.
        container.removeAllViews()
        // With attachToRoot true, inflate returns the container itself, so the findViewById calls
        // below search the grid through it.
        val grid = layoutInflater.inflate(R.layout.oss_fragment_media_grid, container, true)
        val adapter = VideoGridAdapter()
        val recyclerView = grid.findViewById<RecyclerView>(ViewIds.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        recyclerView.adapter = adapter

        val loader = VideoCursorLoader(config)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed. Each
        // emission replaces the whole list, keeping only VideoFile items, and redraws every cell.
        loader.videos.observe(viewLifecycleOwner) { items ->
            adapter.videos = items.filterIsInstance<VideoFile>()
            adapter.notifyDataSetChanged()
        }
        // restartLoader is used with this fragment as owner, so a repeated call reloads instead of
        // reusing earlier results.
        loader.loadMedia(this)

        grid.findViewById<TextView>(ViewIds.buttonDone).setOnClickListener {
            // The selection is stored on the VideoFile objects themselves; the cell taps flip it.
            val selected = adapter.videos.filter { it.isSelected }
            // Pair(0, n) means zero photos and n videos. A non-empty result is the message of the
            // broken limit and is shown as a toast.
            val error = SelectionSizeChecker(config.validation).getSizeError(Pair(0, selected.size), false, true)
            if (error.isNotEmpty()) {
                Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
            } else {
                // Only videos are handed over; the photo list is always empty from this grid.
                config.callback.onMediaSelected(emptyList(), selected)
            }
        }
    }

    private class VideoGridAdapter : RecyclerView.Adapter<VideoGridAdapter.Holder>() {
        var videos: List<VideoFile> = emptyList()

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(ViewIds.imageThumbnail)
            val duration: TextView = view.findViewById(ViewIds.textDuration)
            val checkbox: CheckBox = view.findViewById(ViewIds.checkbox)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.oss_item_video, parent, false))

        override fun getItemCount(): Int = videos.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val video = videos[position]
            // A ready bitmap is used when there is one; otherwise Glide loads the thumbnail from
            // the content URI.
            if (video.thumbnailBit != null) holder.image.setImageBitmap(video.thumbnailBit)
            else Glide.with(holder.image).load(video.contentUri).into(holder.image)
            holder.duration.text = video.formatDuration()
            holder.checkbox.isChecked = video.isSelected
            holder.itemView.setOnClickListener {
                // Toggles the item in place and redraws just that cell. The position is read at
                // tap time, so it stays right after list changes.
                video.isSelected = !video.isSelected
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }
}
