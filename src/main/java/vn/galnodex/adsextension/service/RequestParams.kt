/*
 * Parameters of an ad-server request, in the order they are put. Keys ending in _file name a
 * file to upload (see AdsLoader).
 */
package vn.galnodex.adsextension.service

class RequestParams {
    val params = LinkedHashMap<String, String>()

    fun put(key: String, value: String) {
        params[key] = value
    }
}
