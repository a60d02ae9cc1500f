/*
 * Holds a wallpaper's URL, null until set, and a download count that starts at 1.
 */
package com.calvolia.samrajya.assamesestatus.utilsfile

class WallpaperItem {
    var url: String? = null
    var downloads = 1
}
