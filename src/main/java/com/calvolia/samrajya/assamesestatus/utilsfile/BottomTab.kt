package com.calvolia.samrajya.assamesestatus.utilsfile

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.download.ui.DownloadFragment
import app.download.ui.LatestFragment
import app.download.ui.PopularFragment
import com.calvolia.samrajya.assamesestatus.R

/**
 * Enum representing each Bottom Navigation tab.
 *
 * @property tabId     ID used for navigation selection.
 * @param iconRes      Drawable resource of the tab icon.
 * @property titleRes  String resource for localized label.
 * @property fragment  Associated Fragment destination.
 */
enum class BottomTab(
    @IdRes val tabId: Int,
    @DrawableRes iconRes: Int,
    @StringRes val titleRes: Int,
    val fragment : Fragment
) {
    /**
     * Menu ids must stay unique across constants, because fromId returns the first match.
     */
    LOGS(
        tabId = R.id.bottom_navigation_item_logs,
        iconRes = R.drawable.ic_home_black_24dp,
        titleRes = R.string.latest,
        fragment = LatestFragment()
    ),
    PROGRESS(
        tabId = R.id.bottom_navigation_item_progress,
        iconRes = R.drawable.fire,
        titleRes = R.string.popupar,
        fragment = PopularFragment()
    ),
    PROFILE(
        tabId = R.id.bottom_navigation_item_profile,
        iconRes = R.drawable.ic_file_download_black_24dp,
        titleRes = R.string.my_download,
        fragment = DownloadFragment()
    ),
}
