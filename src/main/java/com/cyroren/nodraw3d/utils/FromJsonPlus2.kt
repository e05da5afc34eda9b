/*
 * Gson TypeToken subclass that captures the type Any, like FromJsonPlus1.
 */
package com.cyroren.nodraw3d.utils

import com.google.gson.reflect.TypeToken

class FromJsonPlus2 : TypeToken<Any>()
