/*
 * Hosts a two-page file chooser: a ViewPager whose adapter builds a media-store tab (page 0) and a
 * storage tab (page 1), linked to a TabLayout, with an ad layout bound below. The adapter creates
 * the tabs on demand and stores them in fields, so every handler null-checks them before use. Back
 * first lets the storage tab climb its folder tree. After that it shows an interstitial if one is
 * ready and finishes with RESULT_OK. The action-bar title follows the selected page, and switching
 * pages releases the other tab's player.
 */
package com.talnodex.photowithmusic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.tabview.ChooseFileTabView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import unnamed.AdDisplay;
import unnamed.AdEventType;
import unnamed.PublisherCleaner;

public class ChooseFileActivity extends FFmpegActivity
    implements ViewPager.OnPageChangeListener {

  private final View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      onBackPressed();
    }
  };
  private ActionBar actionBar;
  private ViewPager viewPager;
  /**
   * Set only by the toolbar home item. When true, back on the storage tab skips walking up the
   * folder tree. Nothing resets it, so after one home press every later back press also skips it.
   */
  private boolean homeUpPressed;
  private ChooseFileTabView storageTab;
  private ChooseFileTabView mediaStoreTab;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_record_list);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(R.string.label_action_choose_file);
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
    }
    toolbar.setNavigationOnClickListener(backClickListener);
    TabLayout tabLayout = findViewById(R.id.tab_layout);
    viewPager = findViewById(R.id.view_pager);
    // The title order must match instantiateItem: index 0 is the media-store tab and index 1 is
    // the storage tab.
    List<String> titles = Arrays
        .asList(getString(R.string.tab_from_media_store),
            getString(R.string.tab_from_storage));
    viewPager.setAdapter(new FileTabAdapter(titles));
    viewPager.addOnPageChangeListener(this);
    tabLayout.setupWithViewPager(viewPager);
    FrameAdLayout adLayout = findViewById(R.id.parent_ad_view);
    if (isAdAllowed()) {
      adLayout.a();
    } else {
      adLayout.setDefaultShimmerTimeout();
    }
    PublisherCleaner.populateTemplate(this, adLayout.getTemplateView(), true);
    bindMonetizeView(adLayout.getMonetizeView());
  }

  @Override
  public void onBackPressed() {
    // on the storage tab, back first walks up the folder tree
    if (viewPager.getCurrentItem() == 1 && !homeUpPressed
        && storageTab != null && !storageTab
        .isAtRootElseGoUp()) return;
    // With no interstitial ready, the default back handling runs and no result is set here. With
    // one, RESULT_OK is set only once the ad reports its display result.
    if (isInterstitialReady()) {
      showInterstitial(new AdDisplay() {
        @Override
        public void onDisplayResult(AdEventType result) {
          ChooseFileActivity.this.setResult(Activity.RESULT_OK);
          finish();
        }
      });
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_done, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int id = item.getItemId();
    switch (id) {
      // The flag is set first so the onBackPressed call below leaves the activity instead of
      // walking up the storage folders.
      case android.R.id.home:
        homeUpPressed = true;
        onBackPressed();
        break;
      case R.id.menu_action_done:
        // Done goes to the tab on screen: page 1 is storage, and any other page is the media-store
        // tab.
        if (viewPager.getCurrentItem() == 1) {
          if (storageTab != null) {
            storageTab.finishWithCurrent();
          }
        } else if (mediaStoreTab != null) {
          mediaStoreTab.finishWithCurrent();
        }
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset,
      int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {
    // The tabs may not exist yet when the first selection event arrives, so the title update is
    // skipped until both are built.
    if (actionBar == null || storageTab == null || mediaStoreTab == null) {
      return;
    }
    try {
      if (position == 0) {
        actionBar.setTitle(R.string.label_action_choose_file);
        storageTab.releasePlayer();
      } else if (storageTab.currentDir != null) {
        File file = storageTab.currentDir;
        actionBar.setTitle(file.getAbsolutePath());
        mediaStoreTab.releasePlayer();
      }
    } catch (Exception ignored) {
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * Each page view is also the key object returned from instantiateItem, which is why
   * isViewFromObject can compare by identity.
   */
  class FileTabAdapter extends PagerAdapter {

    private final List<String> titles;

    FileTabAdapter(List<String> titles) {

      this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
      return v == o;
    }

    @Override
    public int getCount() {
      return titles.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Each call replaces the matching tab field, so the fields point to the most recently
      // created view for that page.
      if (position == 0) {
        mediaStoreTab = new ChooseFileTabView(ChooseFileActivity.this,
            true) {
          @Override
          public void onFileChosen(File chosenFile) {
            if (actionBar != null && viewPager.getCurrentItem() == 0) {
              actionBar.setTitle(R.string.label_action_choose_file);
            }
          }
        };
        container.addView(mediaStoreTab);
        return mediaStoreTab;
      } else {
        storageTab = new ChooseFileTabView(ChooseFileActivity.this,
            false) {
          @Override
          public void onFileChosen(File chosenFile) {
            if (actionBar != null && viewPager.getCurrentItem() == 1) {
              // A null or empty path is ignored so the title keeps its previous value.
              if (chosenFile == null || TextUtils
                  .isEmpty(chosenFile.getAbsolutePath())) {
                return;
              }
              actionBar.setTitle(chosenFile.getAbsolutePath());
            }
          }
        };
        container.addView(storageTab);
        return storageTab;
      }
    }
  }
}
