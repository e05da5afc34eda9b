/*
 * Builds the set of class identifiers for six type names from KnownTypes, each converted by
 * ClassId.fromFqName; duplicates collapse in the set.
 */
package app.common

import app.naming.ClassId
import app.typenames.KnownTypes

object KnownClassIds {

    val classIds: Set<ClassId> = listOf(
        KnownTypes.firstTypeName,
        KnownTypes.secondTypeName,
        KnownTypes.thirdTypeName,
        KnownTypes.fourthTypeName,
        KnownTypes.fifthTypeName,
        KnownTypes.sixthTypeName
    ).map { ClassId.fromFqName(it) }.toSet()
}
