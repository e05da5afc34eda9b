/*
 * Turns indexes in a qualified-name table into names by walking each record's parent chain,
 * looking up every short name in the string table. Package parts are joined with slashes and class
 * parts with dots. Each public lookup walks the chain again, since nothing is cached.
 */
package app.metadata

import app.proto.ProtoStrings
import app.proto.QualifiedNameTable
import app.proto.QualifiedNameTable.QualifiedName.Kind
import java.util.LinkedList

class NameResolver(
    private val strings: ProtoStrings,
    private val qualifiedNames: QualifiedNameTable,
) : StringTable {

    /**
     * Walks from the given record up through its parents, prepending each part so the lists read
     * outermost first. A LOCAL record goes among the class parts and also marks the whole name as
     * local.
     */
    private fun collectNameParts(index: Int): Triple<List<String>, List<String>, Boolean> {
        val packageFqNameParts = LinkedList<String>()
        val classNameParts = LinkedList<String>()
        var local = false
        var i = index
        // -1 marks the end of the parent chain
        while (i != -1) {
            val record = qualifiedNames.get(i)
            val shortName = strings.getString(record.shortNameIndex)
            // A record with no kind set makes the non-null assertion throw.
            when (record.kind!!) {
                Kind.CLASS -> {
                    classNameParts.addFirst(shortName)
                }
                Kind.PACKAGE -> {
                    packageFqNameParts.addFirst(shortName)
                }
                Kind.LOCAL -> {
                    classNameParts.addFirst(shortName)
                    local = true
                }
            }
            i = record.parentIndex
        }
        return Triple(packageFqNameParts, classNameParts, local)
    }

    override fun isLocal(index: Int): Boolean {
        return collectNameParts(index).third
    }

    override fun getQualifiedName(index: Int): String {
        val (packageFqNameParts, classNameParts, _) = collectNameParts(index)
        val className = classNameParts.joinToString(".")
        // With no package parts only the dotted class name is returned. Package a, b with classes
        // Outer and Inner gives a/b/Outer.Inner.
        return if (packageFqNameParts.isNotEmpty())
            packageFqNameParts.joinToString("/") + "/" + className
        else className
    }

    override fun getString(index: Int): String {
        return strings.getString(index)
    }

}
