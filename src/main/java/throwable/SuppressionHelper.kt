/*
 * Looks up Throwable's addSuppressed by reflection once, when SuppressionMethods is first used,
 * and calls it if found.
 */
package throwable

import g8.i
import java.lang.reflect.Method
import u8.b_2
import u8.c_2

open class SuppressionHelper {

    private object SuppressionMethods {

        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.getMethods()
            addSuppressedMethod = throwableMethods.firstOrNull {
                it.name == "addSuppressed"
                        && i.N(it.parameterTypes) == Throwable::class.java
            }

            getSuppressedMethod = throwableMethods.firstOrNull { it.name == "getSuppressed" }
        }

    }

    /**
     * Subclasses may override this to supply another c_2; the default is a new b_2 on each call.
     */
    open fun getStrategy(): c_2 {
        return b_2()
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If no matching method was found, the call does nothing.
        SuppressionMethods.addSuppressedMethod?.invoke(cause, exception)
    }
}
