/*
 * Sets up the app-wide pieces needed for streaming and uploads. initialize must be called with the
 * Application before uploads start: it keeps a reference to the Application, registers a
 * low-importance notification channel, and configures the upload service with that same channel
 * id.
 */
package vn.talrolor.golivestream.config

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import net.gotev.uploadservice.UploadServiceConfig

import vn.talrolor.golivestream.R

class LiveStreamManager {

    companion object AppInitializerHelper {
        var application: Application? = null

        private fun createNotificationChannel2(context: Context) {
            // Channels exist only from Android O onward, so older versions skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                        "MDT Livestream", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW

                )

                val notificationManager = context.getSystemService(
                        Context.NOTIFICATION_SERVICE

                ) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }

        fun initialize(application: Application) {
            this.application = application
            createNotificationChannel2(application)
            // Initialize UploadService
            UploadServiceConfig.initialize(application, "MDT Livestream", false)
        }

    }
}
