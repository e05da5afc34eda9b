/*
 * Static helpers that read and write int, long and boolean values in the private shared
 * preferences file NoDraw3D. Each call fetches the preferences anew. Reads return the given
 * default when the key is absent. Writes use commit, which writes synchronously and blocks the
 * calling thread until the write is done.
 */
package app.utils

import android.content.Context

class LocalStore{

    companion  object{

        fun getInt(context: Context, key: String?, defaultValue:Int):Int{
            return context.getSharedPreferences("NoDraw3D", Context.MODE_PRIVATE).getInt(key, defaultValue)
        }
        fun getLong(context: Context, key: String?, defaultValue:Long):Long{
            return context.getSharedPreferences("NoDraw3D", Context.MODE_PRIVATE).getLong(key, defaultValue)
        }
        fun getBoolean(context: Context, key: String?, defaultValue:Boolean):Boolean{
            return context.getSharedPreferences("NoDraw3D", Context.MODE_PRIVATE).getBoolean(key, defaultValue)
        }

        fun putInt(
            context: Context, key: String?,
            value:Int
        ){
            // Each put opens its own editor and commits it, so storing several values costs one
            // synchronous write each.
            val editor = context.getSharedPreferences("NoDraw3D", Context.MODE_PRIVATE).edit()
            editor.putInt(key, value)
            editor.commit()
        }

        fun putLong(
            context: Context, key: String?,
            value:Long
        ){
            val editor = context.getSharedPreferences("NoDraw3D", Context.MODE_PRIVATE).edit()
            editor.putLong(key, value)
            editor.commit()
        }

        fun putBoolean(
            context: Context, key: String?,
            value:Boolean
        ){
            val editor = context.getSharedPreferences("NoDraw3D", Context.MODE_PRIVATE).edit()
            editor.putBoolean(key, value)
            editor.commit()
        }
    }

}
