/*
 * Keeps app-wide settings in a companion object shared by the whole process. The access token, API
 * config and app id start empty and are replaced together by configure. The remaining values are
 * fixed, apart from videoQuality, which anyone can reassign.
 */
package vn.talrolor.golivestream.config

class AppSettings {
    companion object AppConfig {
        var accessToken: String =""
        val deleteUrl: String get() = server("http://storage.example/api/v5/post/delete")
        val indexUrl : String get() = server("http://storage.example/api/v5/post/index")
        val createUrl : String get() = server("http://files.example/api/v5/post/create")
        var apiConfig: String =""
        var appId: String =""
        val enableNotifications: Boolean =true
        val enableCache: Boolean =true
        val enableLogging: Boolean =true
        val enableAnalytics: Boolean =true
        val enableRetry: Boolean =true
        val enableUploads: Boolean =true
        val enableSound: Boolean =true
        val versionCode: Int? = null
        val userId: String? = null
        var videoQuality: String="720P"

        // Which controls the livestream screen shows, and its title hint and thumbnail icon
        var settingVisible: Boolean = true
        var recordAudioVisible: Boolean = true
        var recordVideoVisible: Boolean = true
        var cameraVisible: Boolean = true
        var switchCameraVisible: Boolean = true
        var imageStreamVisible: Boolean = true
        var titleVisible: Boolean = true
        var titleHint: String? = null
        var imageStreamIcon: Int? = null

        // The system property app.server (a stand-in server's address) takes the place of the fixed hosts
        private fun server(url: String): String =
            System.getProperty("app.server")?.let { it + "files/" + url.substringAfter(".example/") } ?: url

        // Function to configure values
        fun configure(
            accessToken: String,
            apiConfig: String,
            appId: String
        ) {
            this.accessToken = accessToken
            this.apiConfig = apiConfig
            this.appId = appId
        }
    }
}
