// Stand-in for Alibaba Cloud's number-authentication SDK, which no registry serves: not the SDK, only
// the members that AliyunAuthModule calls. No carrier answers here, so a login fails unless a test
// has set the carrier's reply.
package com.mobile.auth.gatewayauth

import android.content.Context
import org.json.JSONObject

interface TokenResultListener {
  fun onTokenSuccess(ret: String)

  fun onTokenFailed(ret: String)
}

class PhoneNumberAuthHelper private constructor() {
  private var listener: TokenResultListener? = null

  companion object {
    private var instance: PhoneNumberAuthHelper? = null

    /** The carrier's reply, a TokenRet JSON, that getLoginToken passes on; null: no carrier answers. */
    var carrierReply: String? = null

    fun getInstance(context: Context, listener: TokenResultListener): PhoneNumberAuthHelper =
        (instance ?: PhoneNumberAuthHelper()).also {
          it.listener = listener
          instance = it
        }
  }

  fun setAuthListener(listener: TokenResultListener?) {
    this.listener = listener
  }

  /**
   * Here the listener hears at once, on the calling thread, the carrierReply, and context and
   * timeout go unused; the SDK itself asks the carrier for a token and reports through the
   * listener later.
   */
  fun getLoginToken(context: Context, timeout: Int) {
    val reply = carrierReply
    if (reply != null) {
      listener?.onTokenSuccess(reply)
    } else {
      listener?.onTokenFailed(JSONObject().put("code", "-1").put("msg", "No carrier answered").toString())
    }
  }

  fun setAuthSDKInfo(secret: String) {}

  fun closeAuthPageReturnBack(returnBack: Boolean) {}

  fun setAuthPageUseDayLight(dayLight: Boolean) {}

  fun setAuthUIConfig(config: AuthUIConfig) {}

  fun hideLoginLoading() {}

  fun quitLoginPage() {}
}

class AuthUIConfig {
  class Builder {
    fun setStatusBarColor(color: Int) = this
    fun setAppPrivacyOne(name: String, url: String) = this
    fun setPrivacyConectTexts(texts: Array<String>) = this
    fun setPrivacyOperatorIndex(index: Int) = this
    fun setPrivacyState(checked: Boolean) = this
    fun setProtocolAction(action: String) = this
    fun setPackageName(packageName: String) = this
    fun setNavColor(color: Int) = this
    fun setWebNavColor(color: Int) = this
    fun setNumFieldOffsetY(offset: Int) = this
    fun setNumberSizeDp(size: Int) = this
    fun setLogBtnOffsetY(offset: Int) = this
    fun setLogBtnText(text: String) = this
    fun setSloganText(text: String) = this
    fun setSloganOffsetY(offset: Int) = this
    fun setSloganTextSizeDp(size: Int) = this
    fun setLogBtnWidth(width: Int) = this
    fun setLogBtnMarginLeftAndRight(margin: Int) = this
    fun setLogBtnHeight(height: Int) = this
    fun setLogBtnTextSizeDp(size: Int) = this
    fun setLogBtnBackgroundPath(path: String) = this
    fun setVendorPrivacyPrefix(prefix: String) = this
    fun setVendorPrivacySuffix(suffix: String) = this
    fun setDialogHeight(height: Int) = this
    fun setTapAuthPageMaskClosePage(close: Boolean) = this
    fun setDialogBottom(bottom: Boolean) = this
    fun create() = AuthUIConfig()
  }
}
