package com.calvolia.samrajya.assamesestatus.utilsfile

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import org.json.JSONObject

/**
 * Volley request that sends params as a POST form and parses the answer body as a JSONObject.
 * Screens subclass it with an empty object body and queue it themselves.
 */
open class ApiRequest(
    method: Int,
    url: String?,
    private val params: Map<out String?, String?>?,
    private val listener: Response.Listener<in JSONObject>,
    errorListener: Response.ErrorListener?
) : Request<JSONObject>(method, url, errorListener) {

    /**
     * Volley form-encodes this map as the request body. A null key or value makes Volley throw.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getParams(): MutableMap<String, String>? {
        // The cast does not copy, so Volley reads the caller's map itself.
        return params as MutableMap<String, String>?
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            // The charset comes from the response's Content-Type header, and UTF-8 is used when it
            // names none.
            val jsonString = String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "utf-8")))
            // Cache headers are parsed so Volley's cache can store the answer under its usual
            // rules.
            Response.success(JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: Exception) {
            // A malformed body or an unknown charset reaches the error listener as a ParseError.
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: JSONObject) {
        // Volley calls this on the main thread by default, so the listener may touch views.
        listener.onResponse(response)
    }
}
