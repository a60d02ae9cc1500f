/*
 * Volley error listener that drops every error, so failed requests are not reported.
 */
package com.calvolia.samrajya.assamesestatus.activity

import com.android.volley.Response
import com.android.volley.VolleyError

internal object ErrorIgnoringListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
    }
}
