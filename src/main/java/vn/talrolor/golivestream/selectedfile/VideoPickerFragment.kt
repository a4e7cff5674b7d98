/*
 * Configures a video-only gallery picker when the view is created and passes the chosen videos to
 * a FileManagerFragment. launchPicker builds a GalleryConfig that allows one to three videos and
 * installs it on the shared Gallery instance. PickerCallback handles gallery events: a permission
 * refusal shows a toast, and a finished selection goes to resultHandler.showSelectedItems together
 * with selectionListener.
 */
package vn.talrolor.golivestream.selectedfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import gallery.Gallery
import gallery.GalleryConfig
import gallery.callback.GalleryCallback
import app.picker.model.MediaValidation
import app.picker.model.Photo
import app.picker.model.PhotoTag
import app.picker.model.SelectionError
import app.permission.PermissionFragment
import app.video.gallery.VideoFile
import vn.talrolor.golivestream.R.layout as LayoutRes
import vn.talrolor.golivestream.R.string as StringRes
import vn.talrolor.golivestream.ViewIds

class VideoPickerFragment : PermissionFragment() {
    private var itemId = 0
    /**
     * Receives the picked videos and the close request. While it is null, both selections and back
     * presses are silently dropped.
     */
    var resultHandler: FileManagerFragment? = null
    var selectionListener: SelectedFileFragment.UploadListener? = null

    /**
     * Picking fewer than 1 or more than 3 videos raises the matching SelectionError with its
     * localized message. For example, choosing 4 videos fails the max rule.
     */
    private fun createPickerOptions(): MediaValidation {
        return MediaValidation.Builder()
            .minSelection(SelectionError.MinVideoSelection(1, getString(StringRes.msg_select_min_file)))
            .maxSelection(SelectionError.MaxVideoSelection(3, getString(StringRes.msg_select_max_file)))
            .build()
    }

    private fun launchPicker() {
        val app = requireActivity().application
        // The authority string is the app's package name plus a fixed suffix. It is passed to the
        // gallery along with the Application.
        val authority = "${requireActivity().packageName}.provider"
        val callback = PickerCallback()

        val galleryConfig = GalleryConfig.Builder(app, authority, callback)
            .photosEnabled(false)
            .videosEnabled(true)
            .labels(GalleryConfig.Labels("", ""))
            .style(GalleryConfig.ViewConfig.Style.DEFAULT)
            .validation(createPickerOptions())
            .photoTag(PhotoTag(true, "RC photo"))
            .build()

        Gallery.configure(galleryConfig)
    }

    // Forwards the picked videos to the result handler.
    inner class PickerCallback : GalleryCallback {
        override fun onGalleryOpened() {}

        override fun onPermissionDenied() {
            // requireActivity throws if the fragment is no longer attached when the gallery
            // reports the denial.
            Toast.makeText(requireActivity(), "Permission denied", Toast.LENGTH_LONG).show()
        }

        override fun onPermissionPermanentlyDenied() {
            Toast.makeText(requireActivity(), "Permission denied", Toast.LENGTH_LONG).show()
        }

        override fun onSelectionCancelled() {}

        override fun onSelectionCleared() {}

        override fun onGalleryClosed() {}

        /**
         * Only the video list is forwarded. Photos are disabled in the config, and
         * listOfSelectedPhotos is ignored.
         */
        override fun onMediaSelected(listOfSelectedPhotos: List<Photo>, listofSelectedVideos: List<VideoFile>) {
            resultHandler?.showSelectedItems(listofSelectedVideos, selectionListener)
        }
    }

    private fun setupBackButton() {
        requireView().findViewById<ImageView>(ViewIds.buttonBack).setOnClickListener { view ->
            handleBackClick(view)
        }
    }

    private fun handleBackClick(view: View) {
        resultHandler?.closeFragment()
    }

    fun initFragment() {
        arguments = getArguments()
        itemId = arguments?.getInt("ID") ?: 0
        initViews()
        showToolbar(false)
        setupBackButton()
    }


    override fun layoutId(): Int = LayoutRes.fragment_pick_video

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The picker is configured before the base class builds the view, so it is configured
        // again every time the view is recreated.
        launchPicker()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, because setupBackButton looks up the back button through
        // requireView.
        initFragment()
    }


    override fun showsPhotos(): Boolean = false

    override fun showsVideos(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
