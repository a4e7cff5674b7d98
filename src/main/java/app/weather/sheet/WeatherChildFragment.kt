/*
 * Loads and displays the forecast for one location passed in as arguments. onCreate restores the
 * location, onViewCreated starts a request through UtilityApi, and the callback either shows an
 * error notice or fills a RecyclerView with a WeatherAdapter. isLoading prevents overlapping
 * requests, and requestHandle keeps the call so it can be cancelled on detach. Tapping the error
 * notice retries, and a WeatherCallback listener receives the location's key and name once data
 * arrives.
 */
package app.weather.sheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.UiHelper
import app.forecast.adapter.WeatherAdapter
import app.menu.PermissionFragment
import app.R.layout as LayoutRes
import app.R.string as StringRes
import app.resource.ViewIds
import app.utility.request.ApiRequest
import app.utility.request.UtilityApi
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView
import vn.go.fenvibex.model.ItemWeather
import vn.go.fenvibex.model.ItemWeatherLocation

class WeatherChildFragment : PermissionFragment() {
    // Fragment Args
    private lateinit var itemLocation: ItemWeatherLocation
    /**
     * May be null, in which case location updates are not reported.
     */
    private var listener: WeatherCallback? = null
    /**
     * True from the moment the API hands back its call handle until a result is handled. While it
     * is set, loadWeather ignores new requests, such as repeated retry taps.
     */
    private var isLoading = false
    private var requestHandle: ApiRequest? = null
    private val viewCache = mutableMapOf<Int, View>()
    fun setListener(callback: WeatherCallback?) {
        this.listener = callback
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The location must be stored under "data", as newInstance does, and a missing value
        // throws. Without arguments the lateinit stays unset.
        arguments?.let {
            itemLocation = it.getParcelable("data")!!
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(LayoutRes.fragment_weather_child, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadInitial()
        setupListeners()
    }
    /**
     * The pending call, if any, is cancelled when the fragment detaches.
     */
    override fun onDetach() {
        requestHandle?.cancel()
        super.onDetach()
    }
    override fun clearViews() {
        viewCache.clear()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
    // UI
    private fun loadInitial() {
        loadWeather()
    }

    /**
     * With no network, the error shows immediately and no request is made. A null or empty key is
     * sent as an empty string.
     */
    private fun loadWeather() {
        if (isLoading || isDetached) {
            return
        }
        val context = requireContext()
        if (!UiHelper.isNetworkConnected(context)) {
            isLoading = false
            showError(activity?.getString(StringRes.msg_network_error))
            return
        }
        val key = if (itemLocation.key.isNullOrEmpty()) "" else itemLocation.key
        UtilityApi.fetchWeather(context, key, object: UtilityApi.WeatherListener {
            // isLoading is set here rather than before the call, so it becomes true only once a
            // handle is supplied.
            override fun configure(callHandle: ApiRequest) {
                requestHandle = callHandle
                isLoading = true
            }
            override fun onResult(success: Boolean, jsonData: String?, errorCode: Int?, weather: ItemWeather?) {
                handleResult(success, jsonData, weather)
            }
        })
    }

    /**
     * isLoading is cleared first so that a retry can run. On failure the jsonData text itself is
     * shown as the message. A success with no parsed weather shows the empty-data message.
     */
    private fun handleResult(success: Boolean, jsonData: String?, weather: ItemWeather?) {
        if (!isAdded) {
            return
        }
        isLoading = false
        if (!success) {
            showError(jsonData)
            return
        }
        if (weather == null) {
            showError(requireActivity().getString(StringRes.msg_empty_data))
            return
        }
        try {
            showWeather(weather)
            // Uses runOnUiThread so the progress bar is hidden on the main thread, whichever
            // thread delivered the result.
            activity?.runOnUiThread {
                try {
                    (getCachedView(ViewIds.progressBar) as LoadingIndicatorView).visibility = View.GONE
                }catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
            showError(activity?.getString(StringRes.msg_empty_data))
        }
    }

    /**
     * A null message shows nothing and leaves the progress bar as it is.
     */
    private fun showError(msg: String?) {
        if (msg == null) {
            return
        }
        activity?.runOnUiThread {
            try {
                (getCachedView(ViewIds.textNotify) as TextView).apply {
                    text = msg
                    visibility = View.VISIBLE
                }
                (getCachedView(ViewIds.progressBar) as LoadingIndicatorView).visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The location name falls back to an empty string when missing, and so does a missing
     * key.
     */
    private fun showWeather(weather: ItemWeather) {
        // Set location info
        weather.generalInfo?.let {
            listener?.onLocationLoaded(itemLocation.key ?: "", it.name ?: "")
        }

        // A grid with one span lays items out as a single column.
        val layoutManager = GridLayoutManager(requireContext(), 1)
        // RecyclerView
        (getCachedView(ViewIds.recyclerView) as RecyclerView).apply {
            setHasFixedSize(false)
            itemAnimator = DefaultItemAnimator()
        }
        // The adapter and layout manager are attached on the UI thread. scheduleLayoutAnimation
        // plays the layout animation on the list's next layout.
        requireActivity().runOnUiThread {
            val adapter = WeatherAdapter(requireContext(), weather)
            (getCachedView(ViewIds.recyclerView) as RecyclerView).apply {
                this.layoutManager = layoutManager
                this.adapter = adapter
                scheduleLayoutAnimation()
            }
        }
    }

    /**
     * The notice also acts as a retry button. Tapping it hides the notice, shows the progress bar
     * again and requests again, subject to the isLoading guard.
     */
    private fun setupListeners() {
        (getCachedView(ViewIds.textNotify) as TextView).setOnClickListener {
            (getCachedView(ViewIds.textNotify) as TextView).visibility = View.GONE
            (getCachedView(ViewIds.progressBar) as LoadingIndicatorView).visibility = View.VISIBLE
            loadWeather()
        }
    }

    // Cached views
    fun getCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: view?.findViewById<View?>(viewId)?.also { viewCache[viewId] = it }
    }
    interface WeatherCallback {
        fun onLocationLoaded(key: String, name: String)
    }

    companion object Factory {
        /**
         * Puts the location under "data", the key that onCreate reads back.
         */
        fun newInstance(itemLocation: ItemWeatherLocation): WeatherChildFragment {
            val fragment = WeatherChildFragment()
            val args = Bundle()
            args.putParcelable("data", itemLocation)
            fragment.arguments = args
            return fragment
        }
    }
}
