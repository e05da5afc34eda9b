/*
 * Lets types in a type table be fetched by index, rebuilding each type from firstNullable onward
 * as nullable. With firstNullable 2, entries 0 and 1 are unchanged and entries 2 and later come
 * back nullable.
 */
package app.metadata

import app.proto.ProtoType
import app.proto.TypeTable

class TypeTableResolver(typeTable: TypeTable) {

    private val types: List<ProtoType> =
        if (typeTable.hasFirstNullable()) {
            val firstNullable = typeTable.firstNullable
            typeTable.typeList.mapIndexed { i, type ->
                if (i >= firstNullable) type.toBuilder().setNullable(true).build()
                else type
            }
        }
        else {
            typeTable.typeList
        }

    operator fun get(index: Int) = types[index]

}
