/*
 * AndroidX App Startup initializer that prepares several ad-network SDKs from the given context,
 * wrapping each step in runSafely. It then injects AdsManager and AnalyticsTracker as components
 * and initializes analytics with the Application.
 */
package com.ixtafen.ads

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import com.ixtafen.sdkx.InternalApi
import com.ixtafen.sdkx.injectAdsComponent
import com.ixtafen.sdkx.injectSdkXComponent
import com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory
import com.facebook.FacebookSdk
import com.ironsource.lifecycle.IronsourceLifecycleProvider
import com.smaato.sdk.core.lifecycle.ProcessLifecycleOwnerInitializer
import com.squareup.picasso.PicassoProvider
import com.vungle.warren.utility.ActivityManager
import ads.provider.AdsManager
import provider.AnalyticsTracker
import ads.provider.StringResolver

@InternalApi
class SdkXInitializer : Initializer<SdkXInitializer> {
    private fun init(context: Context) {
        val resolver = StringResolver(context)
        val facebookId = resolver.getStringByName("sdkX_facebookId")
        // The Facebook SDK is initialized only when the string resource sdkX_facebookId is valid.
        if (facebookId.isValid) {
            runSafely { FacebookSdk.sdkInitialize(context) }
        }
        runSafely { DynamicLoaderFactory.initialize(context, null, null, true) }
        runSafely { ActivityManager.getInstance().init(context) }
        runSafely {
            val field = PicassoProvider::class.java.getDeclaredField("context")
            field.isAccessible = true
            // Passing null as the receiver sets the static "context" field on PicassoProvider
            // through reflection.
            field[null] = context
        }
        runSafely { ProcessLifecycleOwnerInitializer().attachInfo(context, null) }
        runSafely { IronsourceLifecycleProvider().attachInfo(context, null) }
        // Both components are injected before AnalyticsTracker.init runs.
        injectAdsComponent(AdsManager)
        injectSdkXComponent(AnalyticsTracker)
        // The cast assumes the application context is an Application.
        AnalyticsTracker.init(context.applicationContext as Application)
    }

    override fun create(context: Context): SdkXInitializer {
        init(context)
        // Returns a new instance rather than this one.
        return SdkXInitializer()
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        // Needs no other initializer to run first.
        return emptyList()
    }
}
