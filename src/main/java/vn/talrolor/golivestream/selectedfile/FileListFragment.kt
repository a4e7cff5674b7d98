/*
 * Fetches pages of ItemFile records from ApiService.fetchList and shows them in a one-column
 * AnimatedRecyclerView, with tap-to-play, delete, pull-to-refresh, tap-to-retry and a reload after
 * an upload. Every load goes through loadNextPage, which readArguments, the scroll listener, the
 * retry text, the refresh gesture and the upload callback all call. The loading flag blocks a
 * second request while one is in flight. Results pass through onLoadResult, which appends to
 * items, sets hasMore and builds the adapter on the first non-empty page. showMessage then chooses
 * between the notify text and the list. Views are found through a cache that onDestroyView
 * empties.
 */
package vn.talrolor.golivestream.selectedfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mlsdev.animatedrv.AnimatedRecyclerView
import vn.talrolor.golivestream.R.color as ColorRes
import vn.talrolor.golivestream.R.dimen as DimenRes
import vn.talrolor.golivestream.R.layout as LayoutRes
import vn.talrolor.golivestream.R.string as StringRes
import vn.talrolor.golivestream.ViewIds
import vn.talrolor.golivestream.adapter.FileListAdapter
import vn.talrolor.golivestream.livestream.BaseFragment
import vn.talrolor.golivestream.model.ItemFile
import vn.talrolor.golivestream.network.ApiService
import vn.talrolor.golivestream.network.RequestParams
import vn.talrolor.golivestream.network.RequestTask
import vn.talrolor.golivestream.util.DialogHelper
import vn.talrolor.golivestream.util.LoadingDialog
import vn.galnodex.ntvgo.util.GridSpacingItemDecoration as SpaceItemDecoration
import vn.talrolor.golivestream.config.AppSettings
import vn.talrolor.golivestream.config.DebugLog

class FileListFragment : BaseFragment() {

    /**
     * Handed to FileListAdapter and then appended to or cleared in place. Each change is followed
     * by notifyDataSetChanged so the rows follow the list.
     */
    private val items: ArrayList<ItemFile> = ArrayList()
    private var adapter: FileListAdapter? = null
    /**
     * Holds the latest request. It is replaced by the task ApiService passes to onStart, and it is
     * cancelled on refresh, after an upload and in onDestroyView.
     */
    private var request: RequestTask? = null
    /**
     * True from the moment loadNextPage sends a request until onLoadResult runs. While it is true,
     * loadNextPage, the scroll trigger and the refresh gesture do nothing.
     */
    private var loading: Boolean = false
    /**
     * Set true after a non-empty page or a refresh and false after an empty page. The scroll
     * listener pages only while it is true. A failed request leaves it unchanged.
     */
    private var hasMore: Boolean = false
    private var categoryId: Int = 0
    /**
     * Maps view ids to views already found. Only hits are stored, so a missing view is searched
     * for again on the next call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.fragment_file_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRefreshColors()
        // Reads the category id and starts the first page request before any listener is attached.
        readArguments()
        setupListeners()
    }

    fun readArguments() {
        val bundle = arguments
        // Stays 0 when there are no arguments or no "ID" key.
        categoryId = 0
        if (bundle != null) {
            categoryId = bundle.getInt("ID", 0)
        }

        loadNextPage()
    }

    fun setupListeners() {
        (getViewById(ViewIds.buttonBack) as ImageView).setOnClickListener { view ->
            val hostActivity = (parentFragment as? FileManagerFragment)?.getHostActivity()
            // Back pops the host activity's back stack. Nothing happens if the parent is not a
            // FileManagerFragment or its host activity was never set.
            hostActivity?.supportFragmentManager?.popBackStack()
        }

        (getViewById(ViewIds.buttonCreateUpload) as ImageView).setOnClickListener { view ->
            val fileManager = parentFragment as? FileManagerFragment
            // Opens the video picker through the parent. The listener below runs when the upload
            // flow reports back.
            fileManager?.showVideoPicker(object : SelectedFileFragment.UploadListener {
                override fun onUploadFinished(success: Boolean, response: String) {
                    DebugLog.track("My_Check_upload_file_list", "isSuccess = $success, response = $response")

                    // The upload can finish after this fragment has left its parent, and in that
                    // case the reset is skipped.
                    if (isDetached || !isAdded) return

                    // Cancels any page request and clears the flag so loadNextPage is not blocked.
                    // Clearing items below means the next request carries no update_at value and
                    // fetches from the start.
                    request?.cancel()
                    loading = false

                    items.clear()
                    adapter?.notifyDataSetChanged()
                    getViewById(ViewIds.textNotify)?.visibility = View.GONE
                    getViewById(ViewIds.progressBar)?.visibility = View.VISIBLE

                    loadNextPage()
                }
            })
        }

        (getViewById(ViewIds.textNotify) as TextView).setOnClickListener { view ->
            (getViewById(ViewIds.textNotify) as TextView).visibility = View.GONE
            (getViewById(ViewIds.progressBar) as ProgressBar).visibility = View.VISIBLE
            // Retry hides the message and shows the spinner before asking again. loadNextPage
            // returns at once if a request is still running.
            loadNextPage()
        }

        (getViewById(ViewIds.layoutRefresh) as SwipeRefreshLayout).setOnRefreshListener {
            // A refresh is ignored while a page is loading.
            if (!loading && !isDetached) {
                getViewById(ViewIds.textNotify)?.visibility = View.GONE
                getViewById(ViewIds.layoutLoadMore)?.visibility = View.GONE

                request?.cancel()
                loading = false

                // Emptying the list drops the update_at value, so the reload starts from the first
                // page.
                items.clear()

                // Turns paging back on in case an earlier empty page had switched it off.
                hasMore = true
                adapter?.notifyDataSetChanged()
                (getViewById(ViewIds.layoutRefresh) as SwipeRefreshLayout?)?.isRefreshing = false
                (getViewById(ViewIds.progressBar) as ProgressBar).visibility = View.VISIBLE
                // The swipe indicator is stopped at once, and the central progress bar shows until
                // the fetch callback hides it.
                loadNextPage()
            }
        }
    }

    fun setupRefreshColors() {
        val refreshLayout = getViewById(ViewIds.layoutRefresh) as SwipeRefreshLayout
        refreshLayout.setColorSchemeResources(ColorRes.color_primary)
    }

    /**
     * Builds the list UI on a call that finds adapter null. Any later call only posts
     * notifyDataSetChanged for the rows added to items. The scroll listener is attached only on
     * the building call.
     */
    private fun setupRecyclerView() {
        if (adapter != null) {
            activity?.runOnUiThread { adapter?.notifyDataSetChanged() }
            return
        }
        val spacing = resources.getDimensionPixelSize(DimenRes.space_item)
        val itemDecoration = SpaceItemDecoration(spacing, 1)

        // One vertical span, so each position array the layout manager returns has a single entry,
        // read at index 0.
        val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

        getViewById(ViewIds.recyclerView)!!.apply {
            val rv = this as AnimatedRecyclerView
            rv.setHasFixedSize(false)
            rv.itemAnimator = DefaultItemAnimator()
        }

        activity?.runOnUiThread {
            // 1. Khởi tạo Adapter
            adapter = FileListAdapter(requireActivity(), items)
            adapter?.setAnimationEnabled(true)

            // 2. Thiết lập các thành phần cơ bản cho RecyclerView
            val rv = getViewById(ViewIds.recyclerView) as AnimatedRecyclerView
            rv.addItemDecoration(itemDecoration)
            rv.layoutManager = layoutManager
            rv.adapter = adapter

            // Plays the layout animation for the first batch of rows.
            rv.scheduleLayoutAnimation()

            // 3. Thiết lập sự kiện Click
            adapter?.listener = (object : FileListAdapter.ItemClickListener {
                override fun onItemClick(item: ItemFile, position: Int) {
                    val filePath = item.filePath
                    // A null or empty filePath shows an error dialog instead of opening the
                    // player.
                    if (filePath.isNullOrEmpty()) {
                        DialogHelper.showInfo(requireActivity(), getString(StringRes.msg_link_error))
                        return
                    }
                    // Gọi đến fragment trung gian (Manager) để chuyển cảnh
                    (parentFragment as? FileManagerFragment)?.showPlayLink(filePath)
                }

                override fun onDeleteClick(item: ItemFile, position: Int) {
                    // The delete request is sent only after the user confirms.
                    DialogHelper.showConfirm(requireActivity(), true, 0, StringRes.msg_confirm_delete_data, StringRes.close, StringRes.delete, object : DialogHelper.DialogAction {
                        override fun onConfirm() {
                            deleteItem(item, position)
                        }

                        override fun onCancel() {}
                    })
                }
            })
        }
        // 4. Thiết lập sự kiện Scroll để tải thêm dữ liệu
        (getViewById(ViewIds.recyclerView) as AnimatedRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Checked on every scroll event. Nothing happens while a page is loading or after an
            // empty page has set hasMore to false.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Nếu không đang loading và còn dữ liệu phía dưới
                if (!isLoading() && hasMoreItems()) {
                    val first: IntArray = layoutManager.findFirstVisibleItemPositions(null as? IntArray)
                    val firstVisible: Int = first.get(0)

                    // Pull-to-refresh is enabled only while the first row is visible, so a
                    // downward swipe in mid-list scrolls instead of refreshing. This is updated
                    // only while the guard above holds.
                    getViewById(ViewIds.layoutRefresh)!!.isEnabled = (firstVisible == 0)

                    val lastList: IntArray = layoutManager.findLastVisibleItemPositions(null as? IntArray)
                    val lastVisibleItem = lastList.get(0)

                    val totalItemCount: Int = layoutManager.getItemCount()
                    // With one span the threshold is 2.
                    val visibleThreshold: Int = layoutManager.spanCount + 1

                    // Example: with 20 rows, last visible position 12 and 6 children, 12 + 6 = 18
                    // >= 20 - 2, so the footer appears and the next page is requested. Repeat
                    // triggers during the fetch are stopped by the loading flag.
                    if ((lastVisibleItem + layoutManager.getChildCount()) >= (totalItemCount - visibleThreshold)) {
                        (getViewById(ViewIds.layoutLoadMore) as LinearLayout).visibility = View.VISIBLE
                        loadNextPage()
                    }
                }
            }
        })

    }
    /**
     * Shows message in the notify text only when the list is empty, and hides that text otherwise.
     * In both cases it hides the load-more footer and the progress bar. A null message leaves
     * every view as it is.
     */
    private fun showMessage(message: String?) {
        if (message == null) return
        activity?.runOnUiThread {
            // A cast throws if a view is missing, for example after the view was destroyed. The
            // exception is printed and ignored.
            try {
                if (items.size <= 0) {
                    (getViewById(ViewIds.textNotify) as TextView).visibility = View.VISIBLE
                    (getViewById(ViewIds.textNotify) as TextView).text = message
                } else {
                    (getViewById(ViewIds.textNotify) as TextView).visibility = View.GONE
                }
                (getViewById(ViewIds.layoutLoadMore) as LinearLayout).visibility = View.GONE
                (getViewById(ViewIds.progressBar) as ProgressBar).visibility = View.GONE
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Deletes one file on the server using the stored access token and app id. A loading dialog is
     * shown until the reply arrives.
     */
    private fun deleteItem(item: ItemFile, position: Int) {
        val accessToken = AppSettings.accessToken
        val appId = AppSettings.appId

        LoadingDialog.showLoading(requireActivity(), true, null)

        val params = RequestParams()
        params.put("access_token", accessToken)
        params.put("app_id", appId)
        params.put("id", item.fileId)

        ApiService.deleteFile(
            requireActivity(),
            params,
            object : ApiService.UploadResultCallback {
                override fun onStart(req: RequestTask) {}
                override fun onResult(
                    success: Boolean,
                    message: String?,
                    code: Int?,
                    response: String?
                ) {
                    if (isDetached || !isAdded) return
                    requireActivity().runOnUiThread {
                        LoadingDialog.dismissLoading()
                        // Hiển thị thông báo
                        DialogHelper.showInfo(requireActivity(), message)
                        if (success) {
                            // Removes the object that was passed in, not the row at position. The
                            // empty-data text appears only if this was the last row.
                            items.remove(item)
                            adapter?.notifyDataSetChanged()
                            showMessage(getString(StringRes.msg_empty_data))
                        }
                    }
                }
            })
    }
    /**
     * Returns the live list itself, not a copy.
     */
    fun getItems(): ArrayList<ItemFile> {
        return items
    }

    fun getAdapter(): FileListAdapter? {
        return adapter
    }

    /**
     * Handles one fetch result, and only while the fragment is added. It clears the loading flag.
     * On success it either appends the page or, for an empty page, stops paging and shows the
     * empty-data text. On failure it shows the server message.
     */
    private fun onLoadResult(isSuccess: Boolean, message: String?, newCount: Int?, data: List<ItemFile>?) {
        if (isAdded) {
            loading = false
            if (isSuccess) {
                if (data == null || data.isEmpty()) {
                    // Không còn dữ liệu mới để tải
                    hasMore = false
                    var noMoreMessage = requireActivity().resources.getString(StringRes.msg_empty_data)
                    showMessage(noMoreMessage)
                } else {
                    // Có dữ liệu mới, cho phép tải tiếp
                    hasMore = true
                    items.addAll(data)

                    try {
                        // Builds the list on the first page and refreshes it for later pages. Any
                        // exception is printed, not rethrown.
                        setupRecyclerView()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

            } else {
                // Hiển thị thông báo lỗi
                showMessage(message)
            }

        }
    }

    /**
     * Asks for the page after the last loaded item. A call is dropped while a request is running
     * or once the fragment is detached. With no network, the error text is shown and no request is
     * sent.
     */
    fun loadNextPage() {
        if (loading || isDetached) {
            return
        }
        if (!isNetworkAvailable()) {
            loading = false
            showMessage(activity?.getString(StringRes.msg_network_error))
            return
        }

        loading = true

        // A RequestTask is created only the first time. Later calls cancel the stored one before a
        // new fetch starts.
        if (request == null) {
            request = RequestTask(requireActivity())
        } else {
            request?.cancel()
        }

        val params = RequestParams()
        params.put("access_token", AppSettings.accessToken)
        params.put("app_id", AppSettings.appId)

        if (items.size > 0) {
            // The last item's createdAt is sent as update_at. For example, if the last of 20 items
            // has createdAt 1700, update_at=1700 is sent. An empty list sends no update_at.
            params.put("update_at", items[items.size - 1].createdAt.toString())
        }

        ApiService.fetchList(
            requireActivity(),
            params,
            object : ApiService.ListResultCallback {
                // Stores the task ApiService actually runs so that later cancel calls reach it.
                override fun onStart(req: RequestTask) {
                    setRequest(req)
                }

                override fun onResult(
                    isSuccess: Boolean,
                    message: String?,
                    newCount: Int?,
                    data: List<ItemFile>?
                ) {
                    // onLoadResult runs first. The spinner and footer are then hidden on the UI
                    // thread whatever the outcome.
                    onLoadResult(isSuccess, message, newCount, data)

                    val hostActivity = activity
                    if (hostActivity != null) {
                        hostActivity.runOnUiThread {
                            try {
                                (getViewById(ViewIds.progressBar) as ProgressBar).visibility = View.GONE
                                (getViewById(ViewIds.layoutLoadMore) as LinearLayout).visibility = View.GONE
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                }
            }
        )
    }

    fun isLoading(): Boolean {
        return loading
    }

    fun hasMoreItems(): Boolean {
        return hasMore
    }

    fun setRequest(req: RequestTask?) {
        request = req
    }


    /**
     * Returns the cached view if there is one. Otherwise it looks the id up in the current root
     * view and caches the result only when found, so it returns null before the view exists.
     */
    override fun getViewById(resId: Int): View? {
        if (!viewCache.containsKey(resId)) {
            val v = view?.findViewById<View>(resId)
            if (v != null) {
                viewCache[resId] = v
                return v
            }
            return null
        }

        return viewCache[resId]
    }

    /**
     * Cancels any running fetch, then empties the cache so a new view hierarchy is never served
     * views from the old one.
     */
    override fun onDestroyView() {
        request?.cancel()
        super.onDestroyView()
        clearViews()

    }

    override fun clearViews() {
        viewCache.clear()
    }
}
