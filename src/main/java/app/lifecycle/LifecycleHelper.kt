package app.lifecycle

/** Optional hooks a screen calls at each step of its lifecycle; every hook does nothing unless overridden. */
interface LifecycleHelper {
    fun beforeCreate() {}
    fun onCreate() {}
    fun beforeViewCreated() {}
    fun onViewCreated() {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroyView() {}
    fun onDestroy() {}
    fun onDetach() {}
    fun onDismiss() {}
}
