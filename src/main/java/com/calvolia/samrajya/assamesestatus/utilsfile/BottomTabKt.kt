package com.calvolia.samrajya.assamesestatus.utilsfile

import androidx.annotation.IdRes

/**
 * Finds the tab whose menu id matches, or null if none does.
 */
fun fromId(@IdRes id: Int): BottomTab? =
    BottomTab.values().find { it.tabId == id }
