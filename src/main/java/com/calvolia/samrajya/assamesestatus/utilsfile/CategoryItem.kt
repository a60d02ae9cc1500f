/*
 * Holds a category label, null until set, and a position that starts at 1.
 */
package com.calvolia.samrajya.assamesestatus.utilsfile

class CategoryItem {
        var position = 1
        var label: String? = null
    }
