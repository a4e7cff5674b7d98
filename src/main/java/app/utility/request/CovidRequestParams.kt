package app.utility.request

/** The key/value parameters of one utility API request (sent as the query of a GET, or as form fields of a POST). */
class CovidRequestParams {
    val params = LinkedHashMap<String, String>()

    fun put(key: String, value: String?) {
        if (value != null) params[key] = value
    }
}
