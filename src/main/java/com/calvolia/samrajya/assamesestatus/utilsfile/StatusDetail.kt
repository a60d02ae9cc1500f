/*
 * Holds a title and a link, both null until set, and a count that starts at 1.
 */
package com.calvolia.samrajya.assamesestatus.utilsfile

class StatusDetail {
    var title: String? = null
    var link: String? = null
    var count = 1
    fun setTag(tag: String?) {}
    fun setNote(note: String?) {}
    fun setSource(source: String?) {}
}
