/*
 * Builds a three-page pager around fragment instances held in fields, so the action-mode callback
 * reaches the very fragments being shown. A list calls setActionMode to open the share/delete bar.
 * Each tap on that bar is routed by the pager's current page at that moment. When the mode closes,
 * the shown page's selection is cleared and actionMode is reset to null, which lets the next
 * setActionMode call open a fresh mode.
 */
package com.alrilio.allformatvideosuport.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.activities.fragments.AllAudiosFragment;
import com.alrilio.allformatvideosuport.activities.fragments.AllFoldersFragment;
import com.alrilio.allformatvideosuport.activities.fragments.AllVideosFragment;

/**
 * Main screen: the Videos, Folders and Music tabs, a search action, and the action mode that the
 * lists start with a long press to share or delete their selected files.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Order must match getItem: index 0 is videos, 1 folders, 2 music; getCount is its length, 3.
     */
    static final String[] TAB_TITLES = {"Videos", "Folders", "Music"};
    /**
     * Search lives in the toolbar menu, share and delete only in the action mode menu; distinct
     * ids let each handler tell them apart.
     */
    static final int MENU_SEARCH = 1, MENU_SHARE = 2, MENU_DELETE = 3;

    /**
     * Null whenever no action mode is open.
     */
    public ActionMode actionMode;
    ViewPager viewPager;
    /**
     * Made once with the activity; getItem hands out these instances rather than new ones.
     */
    AllVideosFragment allVideosFragment = new AllVideosFragment();
    AllFoldersFragment allFoldersFragment = new AllFoldersFragment();
    AllAudiosFragment allAudiosFragment = new AllAudiosFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        viewPager = findViewById(R.id.view_pager);
        // With three pages, a limit of 2 keeps every page within reach of any other, so none is
        // torn down on a swipe.
        viewPager.setOffscreenPageLimit(2);
        // Only the shown page is resumed; the others are held at the started state.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 or 1 falls to the music page.
                return position == 0 ? allVideosFragment : position == 1 ? allFoldersFragment : allAudiosFragment;
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item always sits on the toolbar rather than in the overflow menu.
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SEARCH) {
            startActivity(new Intent(this, VideoSearchResultsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the share/delete action mode for the shown list; while one is open, later calls keep
     * it.
     */
    public void setActionMode() {
        if (actionMode == null)
            actionMode = startSupportActionMode(actionModeCallback);
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "Share").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, "Delete").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False: the menu built in onCreateActionMode is never changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Any item other than share is taken as delete, since only those two were added.
            boolean share = item.getItemId() == MENU_SHARE;
            // Page 1, the folders page, is not handled, so share and delete do nothing there.
            if (viewPager.getCurrentItem() == 0) {
                if (share) allVideosFragment.sendSelected();
                else allVideosFragment.deleteSelected();
            } else if (viewPager.getCurrentItem() == 2) {
                if (share) allAudiosFragment.sendSelected();
                else allAudiosFragment.deleteSelected();
            }
            // Returns true without finishing the mode, so the bar stays up after the action.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the selection on whichever page is shown when the mode closes.
            if (viewPager.getCurrentItem() == 0)
                allVideosFragment.deselectAll();
            else if (viewPager.getCurrentItem() == 2)
                allAudiosFragment.deselectAll();
            // Lets the next setActionMode call start a new mode.
            actionMode = null;
        }
    };
}
