/*
 * Hosts three BottomTab screens in a ViewPager and keeps the pager, the bottom navigation bar, the
 * action bar title and a custom title TextView in step. A tap on the bar goes through
 * onNavigationItemSelected to showSection, which moves the pager. A swipe goes through
 * onPageSelected, which marks the bar item via setNavSelection. setNavSelection detaches the
 * listener while it selects an item, so the two paths never call each other back.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.feed.adapter.ScreensPagerAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.AppPrefs
import com.calvolia.samrajya.assamesestatus.utilsfile.BottomTab
import com.calvolia.samrajya.assamesestatus.utilsfile.fromId

class HomeActivity : AppCompatActivity(), View.OnClickListener, BottomNavigationView.OnNavigationItemSelectedListener {

    private lateinit var viewPager: ViewPager
    private lateinit var bottomNavigationView: BottomNavigationView
    private lateinit var mainPagerAdapter: ScreensPagerAdapter
    private var menuButton: RelativeLayout? = null
    /**
     * Set both by showSection and by the page listener, which use the same index-to-text mapping;
     * a change to one must be made to the other, and both follow the order of the screens list
     * built in onCreate.
     */
    var titleView: TextView? = null

    private lateinit var context: Context
    private var prefHelper: AppPrefs? = null

    /**
     * Looks up the tab's position in the adapter's list, moves the pager only if that position
     * differs, then sets the title by position. For example, PROGRESS is second in the list from
     * onCreate, so index 1 gives Popular Status. Any index other than 0 or 1, including the -1
     * that indexOf returns for a missing tab, falls to My Downloads.
     */
    private fun showSection(tab: BottomTab) {
        val index = mainPagerAdapter.screens.indexOf(tab)
        if (index != viewPager.currentItem) {
            viewPager.currentItem = index
        }

        when (index) {
            0 -> titleView?.text = "Latest Status"
            1 -> titleView?.text = "Popular Status"
            else -> titleView?.text = "My Downloads"
        }
    }

    /**
     * Without detaching the listener, setting selectedItemId would fire onNavigationItemSelected
     * again and re-enter showSection.
     */
    private fun setNavSelection(itemId: Int) {
        bottomNavigationView.setOnNavigationItemSelectedListener(null)
        bottomNavigationView.selectedItemId = itemId
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // An item id that fromId does not map to a tab returns false, which tells
        // BottomNavigationView not to mark the item as selected.
        val tab = fromId(menuItem.itemId) ?: return false
        showSection(tab)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(tab.titleRes)
        }
        return true
    }

    override fun onClick(view: View?) {

        val id = view?.id
        // The menu button acts as a back press.
        if (id == R.id.btnMenu) {
            onBackPressed()
        }
    }

    protected override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_home)

        context = this
        prefHelper = AppPrefs.initialize(this)
        prefHelper?.loadPreferences()

        viewPager = findViewById<ViewPager>(R.id.view_pager)
        bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        mainPagerAdapter = ScreensPagerAdapter(supportFragmentManager)
        menuButton = findViewById<RelativeLayout>(R.id.btnMenu)
        titleView = findViewById<TextView>(R.id.title)

        titleView?.text = "Latest Status"

        // LOGS is placed first, so showSection finds index 0. That matches the pager's initial
        // item, so the pager is not moved before its adapter is attached further down.
        val tab = BottomTab.LOGS
        mainPagerAdapter.screens = listOf<BottomTab>(tab, BottomTab.PROGRESS, BottomTab.PROFILE)
        showSection(tab)
        setNavSelection(tab.tabId)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setTitle(tab.titleRes)
        }
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
        viewPager.adapter = mainPagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {

            // Fires on swipes and also on showSection's own currentItem change; in that second
            // case setNavSelection re-selects the item already chosen without looping back.
            public override fun onPageSelected(i: Int) {
                val bottomTab = mainPagerAdapter.screens[i]
                setNavSelection(bottomTab.tabId)
                val supportActionBar = supportActionBar
                if (supportActionBar != null) {
                    supportActionBar.setTitle(bottomTab.titleRes)
                }
                when (i) {
                    0 -> titleView?.text = "Latest Status"
                    1 -> titleView?.text = "Popular Status"
                    else -> titleView?.text = "My Downloads"
                }
            }
        })
        menuButton?.setOnClickListener(this)
    }

    /**
     * Opens SearchActivity; the view argument is not read.
     */
    fun openSearch(v: View) {
        startActivity(Intent(this, SearchActivity::class.java))
    }
}
