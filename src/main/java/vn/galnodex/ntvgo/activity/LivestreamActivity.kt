/*
 * Hosts a live stream screen that first gets camera, audio and, before API 33, storage permission,
 * then starts the stream fragment. onCreate calls requestPermissions, which builds a helper and
 * starts the stream at once if all are granted, or asks for them. Results arrive through
 * onRequestPermissionsResult, which passes them to the helper, whose listener starts the stream,
 * asks again, or closes the screen. initStream reads the current user from the application state,
 * sets the global stream settings, then adds the fragment.
 */
package vn.galnodex.ntvgo.activity

import android.Manifest
import android.os.Build
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.core.app.ActivityCompat
import permission.runtime.helper.PermissionHelper
import permission.runtime.helper.PermissionListener
import vn.talrolor.golivestream.config.AppSettings
import vn.talrolor.golivestream.livestream.LiveStreamFragment
import vn.galnodex.ntvgo.R
import vn.galnodex.ntvgo.app.MyApplication
import vn.galnodex.ntvgo.util.ApiHelper

class LivestreamActivity : BaseActivity() {

    private var streamFragment: LiveStreamFragment? = null
    /**
     * Drops WRITE_EXTERNAL_STORAGE from API 33 on, so the list holds three entries below 33 and
     * two from 33.
     */
    private val permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO
    ).filter { Build.VERSION.SDK_INT < 33 || it != Manifest.permission.WRITE_EXTERNAL_STORAGE }.toTypedArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_livestream)

        requestPermissions()
    }

    override fun finish() {
        // Resets the orientation before closing so any orientation this screen set no longer
        // applies.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        super.finish()
    }

    /**
     * Rebuilt on every requestPermissions call; only this class can set it.
     */
    var permissionHelper: PermissionHelper? = null
        private set
    fun requestPermissions() {
        permissionHelper = PermissionHelper.Builder().withActivity(this).withListener(object : PermissionListener {
            override fun onPermissionsGranted(permissions: List<String>) {
                // If every requested permission came back granted, the stream starts; a shorter
                // list means the helper is asked again about the full set.
                if (permissions.size == this@LivestreamActivity.permissions.size) {
                    initStream()
                } else {
                    val rs = permissionHelper?.hasPermissions(*this@LivestreamActivity.permissions)
                    if (rs!!) {
                        initStream()
                    }
                }
            }

            override fun onPermissionsDenied(permissions: List<String>) {
                runOnUiThread {
                    showToastResId(R.string.msg_accept_permission)
                }
                // Asks again while any denied permission still allows a rationale; otherwise the
                // screen closes.
                if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this@LivestreamActivity, it) }) requestPermissions() else finish()
            }

            override fun onPermissionsChecked(permissions: List<String>) {
                initStream()
            }
        }).build()

        // The helper is built just above, so it is not null here.
        val rs = permissionHelper?.hasPermissions(*permissions)
        if (rs!!) {
            initStream()
        } else {
            permissionHelper?.requestPermissions(*permissions)
        }
    }

    private fun initStream() {
        // Without a signed-in user the stream is not started and the screen stays empty.
        val itemUser = MyApplication.getInstance().appState.currentUser
        if (itemUser == null) {
            return
        }

        val accessToken = itemUser.accessToken
        val apiConfig = ApiHelper.buildUrl("user/channel")
        val configId = MyApplication.getInstance().secretKey
        // Global stream settings must be set before the fragment is created and added.
        AppSettings.configure(accessToken, apiConfig, configId)
        AppSettings.videoQuality = itemUser.maxStreamQuality

        streamFragment = LiveStreamFragment()
        val bundle = Bundle()
        // Passes the container id to the fragment under the key "ID".
        bundle.putInt("ID", R.id.frameLayout)
        streamFragment!!.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.frameLayout, streamFragment!!)
        transaction.commit()

        streamFragment!!.setActivity(this)
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Needed so the helper gets the results and calls its listener.
        permissionHelper?.onRequestPermissionsResult(permissions, grantResults)
    }
}
