package provider

import android.app.Activity
import android.app.Application
import android.content.ContextWrapper
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.umeng.analytics.MobclickAgent

/** Activity callbacks with nothing to do by default. */
interface DeviceClock : Application.ActivityLifecycleCallbacks {
    /**
     * Every callback defaults to doing nothing, so an implementation overrides only what it needs.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/** Tells Adjust when the app comes to the front. */
class AdjustActivityCallbacks : DeviceClock {
    /**
     * Called on every activity resume, not only when the app returns from the background.
     */
    override fun onActivityResumed(activity: Activity) = Adjust.onResume()
}

/** Tells Umeng when a screen is shown. */
class UmengActivityCallbacks : DeviceClock {
    /**
     * Umeng is told of each activity as it resumes.
     */
    override fun onActivityResumed(activity: Activity) = MobclickAgent.onResume(activity)
}

/** The application as the data agent sees it when the app declares no store. */
class AppContextWrapper(application: Application) : ContextWrapper(application)
