package app.feed.adapter

import com.calvolia.samrajya.assamesestatus.activity.SearchActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.VideoItem

/**
 * Search results grid: the video grid's rows, with a tap passing its position to
 * SearchActivity.onItemClick.
 */
class SearchResultsAdapter(searchActivity: SearchActivity, list: ArrayList<VideoItem>) :
    LatestAdapter(searchActivity, list, searchActivity::onItemClick)
