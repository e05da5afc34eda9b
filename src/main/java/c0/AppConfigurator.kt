package c0

import android.app.Application
import app.utils.DrawSettings

/** Reads the display language at start. */
class AppConfigurator private constructor() {
    fun init(app: Application) {
        DrawSettings.loadDrawMode(app)
    }

    companion object {
        /**
         * Created on first access. lazy is synchronized by default, so only one instance is made.
         */
        val instance by lazy { AppConfigurator() }
    }
}
