/*
 * Looks up a string resource by name in the package that owns the resource_anchor string,
 * returning an empty string when no such resource exists.
 */
package ads.provider

import android.content.Context
import android.content.res.Resources
import com.ixtafen.ads.R

class StringResolver(context: Context) {

  private val resources = context.resources
  private val resourcePackage = resources.getResourcePackageName(R.string.resource_anchor)

  fun getStringByName(name: String): String {
    val id = resources.getIdentifier(name, "string", resourcePackage)
    return if (id == 0) ""
    else resources.getString(id)
  }
}
