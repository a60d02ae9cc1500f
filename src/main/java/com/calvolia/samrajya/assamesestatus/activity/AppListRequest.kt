/*
 * Volley request for the promoted app list, built by ApiRequest from the method, requestUrl,
 * requestParams and both listeners.
 */
package com.calvolia.samrajya.assamesestatus.activity

import com.android.volley.Response
import com.calvolia.samrajya.assamesestatus.utilsfile.ApiRequest

import org.json.JSONObject

class AppListRequest(url: String, params: HashMap<String, String>, method: Int, requestUrl: String, requestParams: Map<String, String>, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener)
    : ApiRequest(method, requestUrl, requestParams, listener, errorListener)
