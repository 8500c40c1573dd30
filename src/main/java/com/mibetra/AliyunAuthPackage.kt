package com.mibetra

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers [AliyunAuthModule] with the React Native host, which offers it to JavaScript as "AliyunAuth".
 */
class AliyunAuthPackage : ReactPackage {
  /**
   * Each call builds a new module for the given context.
   */
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(AliyunAuthModule(reactContext))

  /**
   * No native views, so no view managers.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
      emptyList()
}
