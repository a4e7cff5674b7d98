// Stand-in for uploadservice 4 (not served): the server's reply to an upload.
package net.gotev.uploadservice.network

class ServerResponse(val code: Int, val body: ByteArray, val headers: LinkedHashMap<String, String>) {
    val bodyString: String
        get() = String(body)
    val isSuccessful: Boolean
        get() = code in 200..399
}
