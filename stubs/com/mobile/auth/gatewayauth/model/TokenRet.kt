// Stand-in for the number-authentication SDK's token result: reads the JSON that the helper reports.
package com.mobile.auth.gatewayauth.model

import org.json.JSONObject

class TokenRet(val code: String, val token: String, val msg: String) {
  companion object {
    fun fromJson(json: String): TokenRet =
        JSONObject(json).let { TokenRet(it.optString("code"), it.optString("token"), it.optString("msg")) }
  }
}
