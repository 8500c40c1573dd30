/*
 * Connects a one-tap phone-number login SDK (PhoneNumberAuthHelper) to React Native. initSDK must
 * run first: it creates the helper with this module's own token listener, sets the secret and
 * applies a fixed auth-page UI config. oneKeyLogin then stores the caller's promise and asks the
 * helper for a token on the current activity. Results arrive later in mTokenResultListener, which
 * passes them to the stored promise, the JS callbacks from setAuthListener and an optional native
 * listener. cleanAuth detaches the listener from the helper and drops every stored receiver.
 */
package com.mibetra

import android.app.Activity
import android.graphics.Color
import android.util.Log

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.module.annotations.ReactModule
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

@ReactModule(name = AliyunAuthModule.NAME)
class AliyunAuthModule(reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  companion object {
    const val NAME = "AliyunAuth"
  }

  /**
   * Stays null until initSDK. Every helper call uses ?., so calls made before initSDK do nothing.
   */
  private var authHelper: PhoneNumberAuthHelper? = null
  /**
   * Set by oneKeyLogin and read by the token listener. It stays set until the next oneKeyLogin or
   * cleanAuth.
   */
  private var currentPromise: Promise? = null
  private var successCallback: Callback? = null
  private var failureCallback: Callback? = null
  /**
   * Set only by the Kotlin-side setAuthListener overload. It receives the raw result strings after
   * the JS receivers.
   */
  private var externalTokenListener: TokenResultListener? = null

  override fun getName(): String {
    return NAME
  }

  // 回调接口实现
  private val mTokenResultListener = object : TokenResultListener {
    // Parses the JSON string into TokenRet and copies code, token and msg into a map for JS.
    override fun onTokenSuccess(token: String) {
      Log.d("AliyunAuth", "onTokenSuccess called with ret: $token")
      val tokenRet = TokenRet.fromJson(token)
      val result: WritableMap = Arguments.createMap()
      result.putString("code", tokenRet.code)
      result.putString("token", tokenRet.token)
      result.putString("msg", tokenRet.msg)
      
      // Only code "600000" resolves the promise. Any other code still goes to successCallback, so
      // the JS success callback has to check "code" itself.
      if (tokenRet.code == "600000") {
        // 成功
        currentPromise?.resolve(result)
        successCallback?.invoke(result)
      } else {
        // 返回码不为600000时，结果同样交给成功回调
        successCallback?.invoke(result)
      }
      // A React Native callback may be invoked only once, so the pair is dropped after a result.
      successCallback = null
      failureCallback = null
      // The native listener gets the original unparsed string, not the map built above.
      externalTokenListener?.onTokenSuccess(token)
    }

    override fun onTokenFailed(error: String) {
      Log.e("AliyunAuth", "onTokenFail ret: $error")
      // The failure path does not parse the error string. It passes the same raw string to the
      // promise, the JS callback and the native listener.
      currentPromise?.reject(error)
      failureCallback?.invoke(error)
      successCallback = null
      failureCallback = null
      externalTokenListener?.onTokenFailed(error)
    }
  }

  @ReactMethod
  fun initSDK(authSecret: String, resolver: Promise) {
    Log.d("AliyunAuth", "initSDK called")
    
    try {
      Log.d("AliyunAuth", "Creating PhoneNumberAuthHelper instance")
      
      // Passes mTokenResultListener to the helper, so every token result reaches this module's
      // listener first.
      authHelper = PhoneNumberAuthHelper.getInstance(reactApplicationContext.applicationContext, mTokenResultListener)
      authHelper?.setAuthSDKInfo(authSecret)
      authHelper?.closeAuthPageReturnBack(false)
      // 关闭深色模式适配
      authHelper?.setAuthPageUseDayLight(false)
      
      // 设置授权页面配置
      setAuthUIConfig()
      
      // setAuthUIConfig catches and logs its own exceptions, so initSDK still resolves true when
      // the UI config fails.
      Log.d("AliyunAuth", "initSDK completed successfully")
      resolver.resolve(true)
    } catch (e: Exception) {
      Log.e("AliyunAuth", "initSDK failed with error: ${e.message}", e)
      resolver.reject("INIT_ERROR", e.message)
    }
  }

  @ReactMethod
  fun oneKeyLogin(resolver: Promise) {
    Log.d("AliyunAuth", "oneKeyLogin called")
    
    try {
      // getLoginToken needs an activity. When there is none, the call rejects before
      // currentPromise is touched.
      val activity: Activity? = currentActivity
      if (activity == null) {
        Log.e("AliyunAuth", "oneKeyLogin failed: Current activity is null")
        resolver.reject("ERROR", "Current activity is null")
        return
      }
      
      // Stored before the request so the async listener can settle it. A second call replaces any
      // earlier promise that was not yet settled.
      currentPromise = resolver
      
      // The 5000 ms value is passed straight to getLoginToken.
      val timeout = 5000 // 默认超时时间，单位毫秒
      Log.d("AliyunAuth", "Getting login token with timeout: ${timeout}ms")
      authHelper?.getLoginToken(activity, timeout)
      
      Log.d("AliyunAuth", "getLoginToken called")
    } catch (e: Exception) {
      Log.e("AliyunAuth", "oneKeyLogin failed with error: ${e.message}", e)
      resolver.reject("LOGIN_ERROR", e.message)
    }
  }

  /**
   * Also exposed to JS. It always rebuilds the same hard-coded config. Errors are only logged, and
   * JS gets no result back.
   */
  @ReactMethod
  fun setAuthUIConfig() {
    try {
      val config = AuthUIConfig.Builder()
        .setStatusBarColor(Color.TRANSPARENT)
        .setAppPrivacyOne("《隐私协议》", "https://www.baidu.com")
        .setPrivacyConectTexts(arrayOf(",", "", "和"))
        .setPrivacyOperatorIndex(2)
        .setPrivacyState(false)
        .setProtocolAction("com.aliqin.mytel.protocolWeb")
        .setPackageName(reactApplicationContext.packageName)
        .setNavColor(Color.TRANSPARENT)
        .setWebNavColor(Color.BLUE)
        .setNumFieldOffsetY(16)
        .setNumberSizeDp(17)
        .setLogBtnOffsetY(54)
        .setLogBtnText("确认授权")
        .setSloganText("为了您的账号安全，请先绑定手机号")
        .setSloganOffsetY(38)
        .setSloganTextSizeDp(11)
        .setLogBtnWidth(310)
        .setLogBtnMarginLeftAndRight(15)
        .setLogBtnHeight(44)
        .setLogBtnTextSizeDp(16)
        .setLogBtnBackgroundPath("login_btn_bg")
        .setVendorPrivacyPrefix("《")
        .setVendorPrivacySuffix("》")
        .setDialogHeight(300)
        .setTapAuthPageMaskClosePage(true)
        .setDialogBottom(true)
        .create()
      
      authHelper?.setAuthUIConfig(config)
    } catch (e: Exception) {
      Log.e("AliyunAuth", "setAuthUIConfig failed with error: ${e.message}", e)
    }
  }

  /**
   * Resolves true even before initSDK, because the helper calls are skipped when authHelper is
   * null.
   */
  @ReactMethod
  fun hideLogin(resolver: Promise) {
    Log.d("AliyunAuth", "hideLogin called")
    
    try {
      authHelper?.hideLoginLoading()
      authHelper?.quitLoginPage()
      Log.d("AliyunAuth", "hideLogin completed successfully")
      resolver.resolve(true)
    } catch (e: Exception) {
      Log.e("AliyunAuth", "hideLogin failed with error: ${e.message}", e)
      resolver.reject("HIDE_ERROR", e.message)
    }
  }

  /**
   * Both callbacks are single-use. The token listener clears them after any result, so JS must
   * register them again before each login.
   */
  @ReactMethod
  fun setAuthListener(successCallback: Callback, failureCallback: Callback) {
    Log.d("AliyunAuth", "setAuthListener called")
    this.successCallback = successCallback
    this.failureCallback = failureCallback
  }

  @ReactMethod
  fun cleanAuth(resolver: Promise) {
    Log.d("AliyunAuth", "cleanAuth called")
    
    try {
      // Removes mTokenResultListener from the helper but keeps authHelper itself.
      authHelper?.setAuthListener(null)
      currentPromise = null
      successCallback = null
      failureCallback = null
      externalTokenListener = null
      Log.d("AliyunAuth", "cleanAuth completed successfully")
      resolver.resolve(true)
    } catch (e: Exception) {
      Log.e("AliyunAuth", "cleanAuth failed with error: ${e.message}", e)
      resolver.reject("CLEAN_ERROR", e.message)
    }
  }

  // 设置本地监听
  fun setAuthListener(tokenListener: TokenResultListener) {
    Log.d("AliyunAuth", "setAuthListener (native) called")
    // Not a @ReactMethod, so only native code calls it. It replaces any previous listener, and
    // cleanAuth clears it.
    externalTokenListener = tokenListener
  }
}
