/*
 * Hosts the file list and moves between the screens of the file flow. The list fragment goes into
 * this fragment's own child container. The video picker, the selected-files screen and the player
 * are added through the activity's fragment manager into the container whose id arrives as the
 * "ID" argument. Each of these is put on the back stack, so popBackStack closes it. The host
 * activity must be supplied through setHostActivity: showVideoPicker throws without it, and the
 * selected-files route and closeFragment do no navigation without it. The dismiss listener is told
 * when this fragment is destroyed.
 */
package vn.talrolor.golivestream.selectedfile

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.video.gallery.VideoFile as g_2
import java.io.Serializable
import vn.talrolor.golivestream.Anim
import vn.talrolor.golivestream.R.layout as LayoutRes
import vn.talrolor.golivestream.ViewIds
import vn.talrolor.golivestream.livestream.BaseFragment
import vn.talrolor.golivestream.config.DebugLog

class FileManagerFragment : BaseFragment() {
    private var dismissListener: DismissListener? = null
    /**
     * Container id from the "ID" argument. It is forwarded to every child as "ID" and used as the
     * target container for screens added to the host activity.
     */
    private var containerId = 0
    /**
     * Set from outside. Its fragment manager is the one the picker and selected-files routes push
     * onto, and the one back pops from.
     */
    private var hostActivity: AppCompatActivity? = null
    private val viewCache = mutableMapOf<Int, View?>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            LayoutRes.fragment_file_manager,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        readArguments()
        setupListeners()
    }

    fun setupViews() {

    }

    /**
     * Defaults to 0 without arguments, then adds the list fragment.
     */
    fun readArguments() {
        val bundle = arguments
        containerId = 0
        if (bundle != null) {
            containerId = bundle.getInt("ID", 0)
        }
        showFileList()
    }

    fun setupListeners() {
    }

    /**
     * Adds FileListFragment, tagged with its simple class name, to this fragment's child
     * container. commitAllowingStateLoss does not throw when the state has already been saved, but
     * the change can then be lost on restore.
     */
    private fun showFileList() {
        val transaction = childFragmentManager.beginTransaction()
        val fileListFragment = FileListFragment()
        val bundle = Bundle()
        bundle.putInt("ID", containerId)
        fileListFragment.setArguments(bundle)

        transaction.add(
            (getViewById(ViewIds.container) as FrameLayout?)!!.getId(),
            fileListFragment,
            FileListFragment::class.java.simpleName
        )
        transaction.commitAllowingStateLoss()
    }

    fun getHostActivity(): AppCompatActivity? {
        return hostActivity
    }
    fun setHostActivity(hostActivity: AppCompatActivity?) {
        this.hostActivity = hostActivity
    }

    fun setDismissListener(dismissListener: DismissListener?) {
        this.dismissListener = dismissListener
    }

    /**
     * Pushes the video picker with an empty starting selection. The picker gets this fragment as
     * resultHandler and the upload listener as selectionListener.
     */
    fun showVideoPicker(listener: SelectedFileFragment.UploadListener) {

        val hostActivity = hostActivity!!
        val transaction = hostActivity.supportFragmentManager.beginTransaction()

        // The enter animation slides right to left. Exit, pop-enter and pop-exit all use the
        // left-to-right animation, and the other routes use the same set.
        transaction.setCustomAnimations(
            Anim.fragment_right_to_left,
            Anim.fragment_left_to_right,
            Anim.fragment_left_to_right,
            Anim.fragment_left_to_right
        )
        val fragment = VideoPickerFragment()
        val bundle = Bundle()
        bundle.putInt("ID", containerId)
        bundle.putSerializable("selected_videos", emptyList<g_2>() as Serializable)
        fragment.arguments = bundle

        // Gán FileManagerFragment làm "người dẫn đường"
        fragment.resultHandler = this

        fragment.selectionListener = listener

        transaction.add(
            this.containerId,
            fragment,
            VideoPickerFragment::class.java.simpleName
        )
        // Thêm giao dịch vào back stack và commit
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Pops the top screen of the host's back stack first, and stops there if the list is empty.
     * Otherwise the selected-files screen opens 500 ms later on the main thread, because
     * popBackStack only queues the pop rather than doing it at once.
     */
    fun showSelectedItems(list: List<g_2>, listener: SelectedFileFragment.UploadListener?) {
        val hostActivity = this.hostActivity
        // Pop fragment hiện tại
        hostActivity?.supportFragmentManager?.popBackStack()

        if (list.isEmpty()) {
            DebugLog.track("My_Check_Upload", "listOfSelectedVideos empty")
            return
        }

        Handler(Looper.getMainLooper()).postDelayed({
            openSelectedFiles(this, list, listener)
        }, 500)
    }

    /**
     * Adds SelectedFileFragment with the list under "data", this fragment as navigator and the
     * upload listener. If the host activity is gone, it logs and returns.
     */
    private fun openSelectedFiles(
        fragment: FileManagerFragment,
        list: List<g_2>,
        listener: SelectedFileFragment.UploadListener?
    ) {
        val hostActivity = fragment.hostActivity
        if (hostActivity == null) {
            DebugLog.track(
                "My_Check_Upload",
                "appCompatActivity == null in fun showSelectedFileFragment(obj)"
            )
            return
        }
        val transaction = hostActivity
            .supportFragmentManager
            .beginTransaction()

        transaction.setCustomAnimations(
            Anim.fragment_right_to_left,
            Anim.fragment_left_to_right,
            Anim.fragment_left_to_right,
            Anim.fragment_left_to_right
        )

        val bundle = Bundle()
        bundle.putSerializable("data", list as Serializable?)

        val selectedFileFragment = SelectedFileFragment()
        selectedFileFragment.arguments = bundle
        selectedFileFragment.navigator = fragment
        selectedFileFragment.listener = listener

        transaction.add(
            fragment.containerId,
            selectedFileFragment,
            SelectedFileFragment::class.java.simpleName
        )

        // The entry is named with an empty string, and a pop from closeFragment or the back button
        // removes it.
        transaction.addToBackStack("")
        transaction.commitAllowingStateLoss()
    }

    /**
     * Returns false only when detached. Otherwise it pops the host's top entry and returns true,
     * even if no host activity is set.
     */
    fun closeFragment(): Boolean {
        if (isDetached) {
            return false
        }
        val hostActivity = this.hostActivity
        hostActivity?.supportFragmentManager?.popBackStack()
        return true
    }


    /**
     * Opens the player for linkPlay through the attached activity's fragment manager rather than
     * through hostActivity. Its back callback closes it through closeFragment.
     */
    fun showPlayLink(linkPlay: String) {
        val transaction = requireActivity()
            .supportFragmentManager
            .beginTransaction()

        transaction.setCustomAnimations(
            Anim.fragment_right_to_left,
            Anim.fragment_left_to_right,
            Anim.fragment_left_to_right,
            Anim.fragment_left_to_right
        )
        val fragment = PlayLinkFragment()
        val bundle = Bundle()
        bundle.putInt("ID", containerId)
        bundle.putString("data", linkPlay)
        fragment.arguments = bundle
        fragment.setOnBackListener(object : PlayLinkFragment.PlayLinkListener {
            override fun onBack() {
                closeFragment()
            }
        })

        transaction.add(
            containerId,
            fragment,
            PlayLinkFragment::class.java.simpleName
        )

        // The back stack entry is named after PlayLinkFragment's class.
        transaction.addToBackStack(PlayLinkFragment::class.java.name)
        transaction.commitAllowingStateLoss()
    }






    /**
     * Notifies the dismiss listener only when the fragment itself is destroyed, not when just its
     * view goes.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissListener?.onDismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Hits are cached until clearViews runs. Misses are searched for again, and null is returned
     * before the view exists.
     */
    override fun getViewById(resId: Int): View? {
        if (!viewCache.containsKey(resId)) {
            val view = getView()?.findViewById<View>(resId)
            if (view != null) {
                viewCache.put(resId, view)
                return view
            }
            return null
        }

        return viewCache[resId]
    }

    override fun clearViews() {
        viewCache.clear()
    }

    interface DismissListener {
        fun onDismiss()
    }

}
