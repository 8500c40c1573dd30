/*
 * Boots the app under Robolectric, takes AliyunAuthModule from the packages of the app's own
 * ReactNativeHost, and drives it with mocked Promise, Callback and TokenResultListener objects.
 * PhoneNumberAuthHelper.carrierReply decides each login: a JSON reply takes the success path, null
 * the failure path. The static Arguments mock makes createMap return JavaOnlyMap, whose equality
 * lets verify compare the maps the module builds.
 */
package com.mibetra

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests
import com.facebook.soloader.SoLoader
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.MockedStatic
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.verify
import org.mockito.Mockito.verifyNoInteractions
import org.mockito.Mockito.verifyNoMoreInteractions
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** Starts the app as Android does, and reaches "AliyunAuth" as the app's React Native host offers it. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class MainApplicationTest {
  private lateinit var app: Application
  private lateinit var arguments: MockedStatic<Arguments>
  /**
   * JUnit makes a new instance of the test class for each test, so these mocks start every test
   * with no recorded calls.
   */
  private val success = mock(Callback::class.java)
  private val failure = mock(Callback::class.java)
  private val external = mock(TokenResultListener::class.java)

  @Before
  fun setUp() {
    // The host's native half cannot load on the JVM: keep SoLoader and the feature flags off it.
    SoLoader.setInTestMode()
    ReactNativeFeatureFlagsForTests.setUp()
    app = RuntimeEnvironment.getApplication()
    // getApplication has just created the lazily loaded app and run its onCreate with
    // SoLoader.init; SoLoader's static externalSoMapping is then set back to null through
    // reflection.
    SoLoader::class.java.getDeclaredField("externalSoMapping").apply { isAccessible = true }.set(null, null)
    // A static mock belongs to the thread that opened it and must be closed, as tearDown does, or
    // a second mockStatic on Arguments would throw.
    arguments = mockStatic(Arguments::class.java)
    arguments.`when`<WritableMap> { Arguments.createMap() }.thenAnswer { JavaOnlyMap() }
  }

  @After
  fun tearDown() = arguments.close()

  /**
   * single() fails the test unless the host lists exactly one AliyunAuthPackage that creates
   * exactly one module, returned already past initSDK.
   */
  private fun module(context: ReactApplicationContext): AliyunAuthModule {
    val packages = (app as ReactApplication).reactNativeHost.reactInstanceManager.packages
    val module = packages.filterIsInstance<AliyunAuthPackage>().single().createNativeModules(context).single()
    return (module as AliyunAuthModule).also { it.initSDK("secret", mock(Promise::class.java)) }
  }

  private fun login(module: AliyunAuthModule) = mock(Promise::class.java).also { module.oneKeyLogin(it) }

  @Test
  fun startShowsGuchi() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
    assertEquals("guchi", root.jsModuleName)
  }

  @Test
  fun initSdkResolvesAndLoginNeedsAnActivity() {
    // A fresh BridgeReactContext has seen no onHostResume, so it has no current activity and the
    // login below is rejected.
    val module = module(BridgeReactContext(app))
    assertEquals("AliyunAuth", module.name)
    val init = mock(Promise::class.java)
    module.initSDK("secret", init)
    verify(init).resolve(true)
    verify(login(module)).reject("ERROR", "Current activity is null")
  }

  @Test
  fun loginResultsReachThePromiseAndTheListeners() {
    val context = BridgeReactContext(app)
    val module = module(context)
    module.setAuthListener(success, failure)
    module.setAuthListener(external)
    // onHostResume gives the context the current activity that oneKeyLogin needs.
    context.onHostResume(Robolectric.buildActivity(Activity::class.java).get())

    PhoneNumberAuthHelper.carrierReply = """{"code":"600001","msg":"page shown"}"""
    val pending = login(module)
    // The reply has no token key, so the map carries an empty token; the promise stays unsettled
    // for this reply.
    verify(success).invoke(JavaOnlyMap.of("code", "600001", "token", "", "msg", "page shown"))
    verifyNoInteractions(pending)

    val granted = """{"code":"600000","token":"tok","msg":"ok"}"""
    PhoneNumberAuthHelper.carrierReply = granted
    val resolved = login(module)
    val result = JavaOnlyMap.of("code", "600000", "token", "tok", "msg", "ok")
    verify(resolved).resolve(result)
    verify(external).onTokenSuccess(granted)
    // The pair that fired for the first reply is not called for the second, so it is registered
    // again below before the next login.
    verifyNoMoreInteractions(success)
    module.setAuthListener(success, failure)
    login(module)
    verify(success).invoke(result)

    module.setAuthListener(success, failure)
    PhoneNumberAuthHelper.carrierReply = null
    val rejected = login(module)
    val text = ArgumentCaptor.forClass(String::class.java)
    // The captor checks that one failure text reaches the callback, the rejection and the external
    // listener alike.
    verify(failure).invoke(text.capture())
    verify(rejected).reject(text.value)
    verify(external).onTokenFailed(text.value)
    login(module)
    verifyNoMoreInteractions(failure)
  }

  @Test
  fun hideLoginAndCleanAuthResolveAndCleanAuthDropsTheListeners() {
    val context = BridgeReactContext(app)
    val module = module(context)
    val hide = mock(Promise::class.java)
    module.hideLogin(hide)
    verify(hide).resolve(true)

    module.setAuthListener(success, failure)
    module.setAuthListener(external)
    val clean = mock(Promise::class.java)
    module.cleanAuth(clean)
    verify(clean).resolve(true)
    context.onHostResume(Robolectric.buildActivity(Activity::class.java).get())
    login(module)
    // After cleanAuth, a login that has an activity reaches neither the pair nor the external
    // listener.
    verifyNoInteractions(success, failure, external)
  }
}
