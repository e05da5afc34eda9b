package app.metadata

/**
 * getQualifiedName and isLocal take a qualified-name index; getString takes a plain string index.
 */
interface StringTable {
    /**
     * Returns true if the qualified class name at the given index is local to some scope.
     */
    fun isLocal(index: Int): Boolean

    /**
     * Returns the qualified class name at the given index.
     */
    fun getQualifiedName(index: Int): String

    /**
     * Returns the string at the given index.
     */
    fun getString(index: Int): String
}
