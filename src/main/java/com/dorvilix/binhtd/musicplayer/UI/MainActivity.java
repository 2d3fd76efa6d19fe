/*
 * onCreate wires a three-page adapter to the tab strip and hands the pager to the player panel as
 * the content the mini player must not cover. It also loads the banner or preloads the app wall
 * when the stored flags equal 1. The options menu sends a submitted query to SearchResultActivity
 * in the QUERY_STRING extra, and when the wall is on it reveals the gift item.
 */
package com.dorvilix.binhtd.musicplayer.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.dorvilix.binhtd.musicplayer.R;
import com.dorvilix.binhtd.musicplayer.ServerConfig;
import com.dorvilix.binhtd.musicplayer.adapter.ViewPagerAdapter;
import com.dorvilix.binhtd.musicplayer.customView.AnimatingRefreshButtonManager;
import com.dorvilix.binhtd.musicplayer.util.EvenLog;
import com.dorvilix.binhtd.musicplayer.util.Mobvista;

import java.util.concurrent.Callable;

/**
 * The main screen: the Top, Genres and Favorite tabs, the search in the action bar, the app wall's
 * gift item when IS_APP_WALL is 1, and the player panel.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // Three pages, one for each tab.
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), 3));
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Called after setContentView so track_layout exists; the pager gets bottom padding once
        // the mini player appears.
        setUpPlayerPanel(viewPager);

        // Flags default to 0 when never stored, so without stored config no banner loads.
        if (ServerConfig.getConfigInt(this, "IS_ADS") == 1) {
            adsNetwork.loadBanner(findViewById(R.id.banner_container));
        }
        if (ServerConfig.getConfigInt(this, "IS_APP_WALL") == 1) {
            Mobvista.getInstance().preloadWall();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is logged before the results screen opens.
                EvenLog.searchTrack(query, MainActivity.this);
                Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
                intent.putExtra("QUERY_STRING", query);
                startActivity(intent);
                // Returning true marks the submit as handled, so SearchView does not run its own
                // search action as well.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false leaves text changes to SearchView's default handling.
                return false;
            }
        });

        // The gift item is hidden in the menu; with the app wall on it shows and keeps shaking.
        if (ServerConfig.getConfigInt(this, "IS_APP_WALL") == 1) {
            MenuItem giftItem = menu.findItem(R.id.menu_gift);
            giftItem.setVisible(true);
            // The callable logs the tap and opens the wall.
            new AnimatingRefreshButtonManager(this, giftItem).onRefreshBeginning(new Callable() {
                @Override
                public Object call() throws Exception {
                    EvenLog.clickGift(MainActivity.this);
                    Mobvista.getInstance().openWall();
                    return null;
                }
            });
        }
        // Returning true makes the inflated menu show.
        return true;
    }
}
