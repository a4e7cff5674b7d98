// Stand-in for uploadservice 4 (not served): the configuration the upload requests read.
package net.gotev.uploadservice

import android.app.Application

object UploadServiceConfig {
    @JvmStatic var namespace: String? = null
        private set
    @JvmStatic var defaultNotificationChannel: String? = null
        private set
    @JvmStatic var isDebug: Boolean = false
        private set

    @JvmStatic
    fun initialize(context: Application, defaultNotificationChannel: String, debug: Boolean) {
        this.namespace = context.packageName
        this.defaultNotificationChannel = defaultNotificationChannel
        this.isDebug = debug
    }
}
