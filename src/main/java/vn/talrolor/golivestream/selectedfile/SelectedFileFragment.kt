/*
 * Shows the video files passed in the fragment arguments as a selectable list and uploads the
 * selected ones to the configured server as multipart POST requests. loadData turns each VideoFile
 * into an ItemFile that starts selected, then builds the RecyclerView and its adapter over that
 * same list. The check-all box and row clicks flip each item's selected flag. The upload button
 * starts one request per selected item, each with a JSON metadata part and an optional thumbnail
 * image. It then shows a waiting dialog whose confirm closes the fragment through the navigator.
 */
package vn.talrolor.golivestream.selectedfile

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.video.gallery.VideoFile
import com.mlsdev.animatedrv.AnimatedRecyclerView
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest
import org.json.JSONObject
import vn.talrolor.golivestream.R.dimen as DimenRes
import vn.talrolor.golivestream.R.layout as LayoutRes
import vn.talrolor.golivestream.R.string as StringRes
import vn.talrolor.golivestream.ViewIds
import vn.talrolor.golivestream.adapter.FileListAdapter
import vn.talrolor.golivestream.livestream.BaseFragment
import vn.talrolor.golivestream.model.ItemFile
import vn.talrolor.golivestream.config.AppSettings
import vn.talrolor.golivestream.config.DebugLog
import vn.talrolor.golivestream.config.LiveStreamManager
import vn.talrolor.golivestream.util.AppUtils
import vn.talrolor.golivestream.util.DialogHelper
import vn.galnodex.ntvgo.util.GridSpacingItemDecoration as SpaceItemDecoration

class SelectedFileFragment : BaseFragment() {
    /**
     * View lookups keyed by view id. The cache is emptied in onDestroyView so it never holds views
     * from a layout that has been destroyed.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Assigned only in configureRecyclerView, which runs inside runOnUiThread. Any handler that
     * uses it before that assignment throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: FileListAdapter
    /**
     * Holds every loaded file, not only the chosen ones. Selection lives in each item's selected
     * flag, and the adapter is given this same list instance.
     */
    private val selectedFiles = arrayListOf<ItemFile>()
    /**
     * Called with (true, response body) once for each upload that succeeds. Failures only reach
     * the log.
     */
    var listener: UploadListener? = null
    var navigator: FileManagerFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.fragment_selected_file, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // loadData runs before setupListeners, so the adapter is normally built before the
        // check-all box can use it. initView does nothing.
        initView()
        loadData()
        setupListeners()
    }

    fun initView() {
    }

    fun setupListeners() {
        findView<ImageView>(ViewIds.buttonBack).setOnClickListener { handleBackClick(it) }
        findView<CheckBox>(ViewIds.checkAll).setOnCheckedChangeListener { buttonView, isChecked ->
            handleCheckAllChanged(buttonView, isChecked)
        }
        findView<TextView>(ViewIds.buttonUploadAll).setOnClickListener { handleUploadAllClick(it) }
    }

    private fun handleBackClick(view: View) {
        goBack()
    }

    private fun handleCheckAllChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Sets every item to the box's state, including items toggled one by one, then redraws all
        // rows.
        selectedFiles.forEach { it.selected = isChecked }
        adapter.notifyDataSetChanged()
    }

    private fun handleUploadAllClick(view: View) {
        uploadSelectedFiles()
    }

    fun loadData() {
        // The "data" argument must be a serializable list of VideoFile. If it is missing, the cast
        // throws instead of giving an empty list.
        val data = arguments?.getSerializable("data") as List<VideoFile>
        data.forEach {
            // Each item is created with its last argument set to true, so all files start
            // selected. The duration is divided by 1000 with integer truncation, so 90500 becomes
            // 90.
            val item = ItemFile(
                it.videoId.toString(),
                1,
                it.name,
                it.contentUri,
                it.contentUri.toString(),
                0L,
                "",
                it.thumbnailBit,
                it.duration.toLong() / 1000,
                it.size.toLong(),
                null,
                true
            )

            selectedFiles.add(item)
        }
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // A span count of 1 gives a single column. The same value is passed to the spacing
        // decoration so the spacing matches the layout.
        val spanCount = 1
        val dimen = resources.getDimensionPixelSize(DimenRes.space_item)
        val itemDecoration = SpaceItemDecoration(dimen, spanCount)

        val layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        findView<AnimatedRecyclerView>(ViewIds.recyclerView).setHasFixedSize(false)
        findView<AnimatedRecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()

        // If the fragment has no activity, this block is skipped and the adapter is never
        // assigned.
        activity?.runOnUiThread {
            configureRecyclerView(itemDecoration, layoutManager)
        }
    }

    private fun configureRecyclerView(itemDecoration: SpaceItemDecoration, layoutManager: StaggeredGridLayoutManager) {
        // Because the adapter shares the selectedFiles list, a flag change shows up after any
        // notifyDataSetChanged call.
        adapter = FileListAdapter(requireActivity(), selectedFiles).also {
            it.selectable = true
        }
        findView<AnimatedRecyclerView>(ViewIds.recyclerView).addItemDecoration(itemDecoration)
        findView<AnimatedRecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
        findView<AnimatedRecyclerView>(ViewIds.recyclerView).adapter = adapter
        findView<AnimatedRecyclerView>(ViewIds.recyclerView).scheduleLayoutAnimation()

        adapter.listener = object : FileListAdapter.ItemClickListener {
            override fun onItemClick(itemObj: ItemFile, position: Int) {
                itemObj.selected = !itemObj.selected
                adapter.notifyDataSetChanged()
            }

            // Deleting a row is not supported here; the callback is left empty.
            override fun onDeleteClick(itemObj: ItemFile, position: Int) {
            }
        }
    }

    private fun uploadSelectedFiles() {
        // Counts the selected items so the code after the loop can choose between the waiting
        // dialog and the "select at least one" toast.
        var countUpload = 0
        selectedFiles.forEach { item ->
            if (item.selected) {
                countUpload++

                // Metadata with the duration and size of the file
                val jsonContent = JSONObject()
                jsonContent.put("duration", item.duration.toString())
                jsonContent.put("size", item.fileSize.toString())
                // The thumbnail bitmap is written to a file and added to the gallery, and the
                // resulting URI string goes into item.image. If saveBitmap returns null,
                // item.image is left as it was.
                item.bitmap?.let {
                    val filePath = AppUtils.saveBitmap(requireContext(), it)
                    filePath?.run {
                        item.image = AppUtils.addToGallery(requireContext(),filePath)?.toString()
                    }
                }


                val context = requireActivity()
                val config = AppSettings
                val url = config.createUrl

                // A separate request is built for each selected item. Each request is retried at
                // most twice.
                val uploadId: MultipartUploadRequest = MultipartUploadRequest(context, url)
                    .setMethod("POST")
                uploadId.setMaxRetries(2)
                var contentType = "video"

                // A title ending in "3gpp", in any case, is sent as audio. For example,
                // "clip.3GPP" gives audio and "clip.mp4" gives video.
                if (item.title.endsWith("3gpp", true)) {
                    contentType = "audio"
                }
                // filePath must be non-null. The !! throws otherwise, which ends the loop:
                // requests already started keep running and the remaining items are skipped.
                uploadId.addFileToUpload(item.filePath!!, "file_link", item.title)
                    .addParameter("access_token", config.accessToken)
                    .addParameter("name", item.title)
                    .addParameter("app_id", config.appId)
                    .addParameter("content_type", contentType)
                    .addParameter("content", jsonContent.toString())

                // if image exist
                if (!item.image.isNullOrEmpty()) {

                    var filename: String
                    try {
                        val uri = Uri.parse(item.image)
                        // Asks the content resolver for the image's display name. A null cursor or
                        // any exception, such as an empty cursor failing on getString, leaves the
                        // name empty.
                        val cursor: Cursor? = requireContext().contentResolver.query(uri, null, null, null, null)
                        filename = if (cursor == null) {
                            ""
                        } else {
                            cursor.use {
                                cursor.moveToFirst()
                                val idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                cursor.getString(idx)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        filename = ""
                    }

                    if (filename.isEmpty()) {
                        val byPath =
                            item.image!!.split("/").toTypedArray()
                        val fileName = byPath[byPath.size - 1] + ".jpg"
                        uploadId.addFileToUpload(item.image!!, "image", fileName)
                    } else {
                        uploadId.addFileToUpload(item.image!!, "image", filename)
                    }
                }

                // The activity is passed as the lifecycle owner for the observer. If the upload
                // ends while it is not being observed, onCompletedWhileNotObserving is called
                // instead.
                uploadId.subscribe(requireContext(), requireActivity(), object : RequestObserverDelegate {
                    // Runs after the upload ends. It removes the thumbnail that was added to the
                    // gallery for this upload. LiveStreamManager.application must be set,
                    // otherwise the !! throws and the exception is only logged.
                    override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
                        try {
                            var valueDeleted = false
                            if (!item.image.isNullOrEmpty()) {
                                valueDeleted =
                                    AppUtils.deleteMedia(LiveStreamManager.application!!.applicationContext, Uri.parse(item.image))
                            }
                            DebugLog.track("My_Check_upload", "onCompleted, deleted = $valueDeleted")
                        } catch (e: Exception) {
                            DebugLog.track("My_Check_upload", "onCompleted, deleted = Exception")
                            e.printStackTrace()
                        }
                    }

                    override fun onSuccess(
                        context: Context,
                        uploadInfo: UploadInfo,
                        serverResponse: ServerResponse
                    ) {

                        // Success is the only outcome reported to the listener.
                        listener?.onUploadFinished(true, serverResponse.bodyString)
                    }

                    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
                        DebugLog.track("My_Check_upload", "onProgress , numberOfRetries = " + uploadInfo.numberOfRetries + ", percent = " + uploadInfo.progressPercent + ", successFiles = " + uploadInfo.successfullyUploadedFiles + ", totalBytes = " + uploadInfo.totalBytes)
                    }

                    override fun onError(
                        context: Context,
                        uploadInfo: UploadInfo,
                        exception: Throwable
                    ) {
                        exception.printStackTrace()
                        // Errors are logged differently by type: a user cancellation, a
                        // server-side UploadError with its response, or any other failure with its
                        // message.
                        when (exception) {
                            is net.gotev.uploadservice.exceptions.UserCancelledUploadException -> {
                                DebugLog.track("My_Check_upload", "Error, user cancelled upload: $uploadInfo")
                            }
                            is net.gotev.uploadservice.exceptions.UploadError -> {
                                DebugLog.track("My_Check_upload", "Error, upload error: ${exception.serverResponse}")
                            }
                            else -> {
                                DebugLog.track("My_Check_upload", "Error: ${exception.message}")
                            }
                        }
                    }

                    override fun onCompletedWhileNotObserving() {
                        DebugLog.track("My_Check_upload", "onCompletedWhileNotObserving")
                    }
                })

                uploadId.startUpload()
            }
        }

        // The dialog appears right after the requests are started, while they are still running.
        // Confirming closes the fragment; cancelling does nothing.
        if (countUpload > 0) {
            DialogHelper.DialogHelperHolder.show(requireActivity(), false, getString(StringRes.msg_waiting_upload), object : DialogHelper.DialogAction {
                override fun onConfirm() {
                    goBack()
                }

                override fun onCancel() {
                }
            })
        } else {
            showToastRes(StringRes.msg_select_min_file)
        }
    }

    fun goBack() {
        // Nothing happens if no navigator has been set.
        navigator?.closeFragment()
    }

    // Looks a view up once and keeps it until the view is destroyed
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findView(id: Int): T {
        val cached = viewCache[id]
        if (cached != null) {
            return cached as T
        }
        // Before the view exists or after it is destroyed, the lookup gives null. Null is not
        // cached, so a later call tries the lookup again.
        val found = view?.findViewById<View>(id)
        if (found != null) {
            viewCache[id] = found
        }
        return found as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the cached views so the next layout gets fresh lookups.
        viewCache.clear()
    }

    interface UploadListener {
        /**
         * This fragment always passes true for byUser, and result is the raw server response body.
         */
        fun onUploadFinished(byUser:Boolean, result: String)
    }
}
