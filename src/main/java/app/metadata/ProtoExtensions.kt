/*
 * Adds protobuf extension lookups that return null instead of failing: a single extension gives
 * null when it is absent, and a repeated one gives null when the index is at or past its count.
 */
package app.metadata

import app.protolite.messages.ExtendableMessage
import app.protolite.messages.GeneratedExtension

fun <M : ExtendableMessage<M>, T> ExtendableMessage<M>.getExtensionIfPresent(extension: GeneratedExtension<M, T>): T? =
  if (hasExtension(extension)) getExtension(extension) else null

fun <M : ExtendableMessage<M>, T> ExtendableMessage<M>.getRepeatedExtension(extension: GeneratedExtension<M, List<T>>, index: Int): T? =
  if (index < getExtensionCount(extension)) getExtension(extension, index) else null
