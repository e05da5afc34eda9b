package contract

/** A model whose cached preview is compared with the time its preview file was last written. */
interface LastModifiedAware {
    /**
     * Compared with the preview file's time. A difference means the cached preview is out of date.
     */
    var lastModified: Long
}
