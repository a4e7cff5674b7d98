/*
 * Request parameters in the order they are put. A null value is left out. Keys ending in _file
 * name a file to upload (see RequestTask).
 */
package vn.talrolor.golivestream.network

class RequestParams {
    val params = LinkedHashMap<String, String>()

    fun put(key: String, value: String?) {
        if (value != null) params[key] = value
    }
}
