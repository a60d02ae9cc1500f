/*
 * Copies each entry of the response's data array into a map of name, store_link and icon, and adds
 * that map to AppConfig.instance.promotedApps.
 */
package com.calvolia.samrajya.assamesestatus.activity

import com.android.volley.Response
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig

import org.json.JSONException
import org.json.JSONObject

internal object AppListResponseListener : Response.Listener<JSONObject> {

	override fun onResponse(response: JSONObject) {
		// A missing key throws JSONException, which ends the loop silently; maps added before that
		// entry stay in the list.
		try {
			val jsonArray = response.getJSONArray("data")
			for (i in 0 until jsonArray.length()) {
				val appJson = jsonArray.getJSONObject(i)
				val appMap = HashMap<String, String>()
				appMap.put("name", appJson.getString("name"))
				appMap.put("store_link", appJson.getString("store_link"))
				appMap.put("icon", appJson.getString("icon"))
				AppConfig.instance.promotedApps.add(appMap)
			}
		} catch (e: JSONException) {
		}
	}
}
