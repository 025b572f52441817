/*
 * Hosts the topic browser: a HierarchicalListFragment in the list container and a TopicFragment in
 * the viewer container. On tablets they sit side by side; on phones the list lives in a start-edge
 * drawer. Fragments call back through TopicRepositoryProvider and NavigationListener to get the
 * repository and to add, replace, hide or reopen topics. The repository comes from an
 * AnalyticsTracker connection: on connect it is fetched and the current fragment is notified; on
 * disconnect both references are cleared. The activity also relays results from the index picker
 * (request 5) and from request-7 screens. The visibility flags are static, so they are shared by
 * every instance.
 */
package com.telbeza.lonestar.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.fragments.BaseFragment;
import com.telbeza.lonestar.fragments.HierarchicalListFragment;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.fragments.TopicRepositoryProvider;
import com.telbeza.lonestar.content.TopicRepository;
import com.telbeza.lonestar.data.AnalyticsTracker;
import com.telbeza.lonestar.data.ConnectionListener;
import com.telbeza.lonestar.utils.NavigationListener;
import com.telbeza.lonestar.repository.models.HierarchicalList;

import java.util.Objects;

public class SplitscreenActivity extends BaseActivity implements TopicRepositoryProvider, NavigationListener {

    private View topicListView;
    /**
     * Null until the tracker connects. getRepository can also fill it lazily.
     */
    public TopicRepository repository = null;
    private View dividerView;
    public AnalyticsTracker analyticsTracker = null;

    private HierarchicalListFragment hierarchicalListFragment;
    private TopicFragment topicFragment;
    private DrawerLayout drawerLayout;
    private TextView topicLaunchText;
    private Toolbar toolbar;
    private boolean isTablet;
    /**
     * Static, so a value set by one instance is still seen after it is destroyed.
     * topicViewerVisible is never written in this class, only read by hideTopicList.
     */
    public static boolean topicListVisible, topicViewerVisible;
    private String TAG = SplitscreenActivity.class.getSimpleName();

    /**
     * Whenever hierarchicalListFragment is set, its tag is used and the topic fragment's name is
     * ignored. With neither fragment set, the empty tag is looked up. The found fragment is cast
     * to BaseFragment.
     */
    private BaseFragment getCurrentFragment() {
        String tag;
        if (hierarchicalListFragment != null) {
            tag = hierarchicalListFragment.getFragmentTag();
        } else {
            tag = topicFragment != null ? topicFragment.getFragmentName()
                    : "";
        }

        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void showHierarchicalList(boolean viewSampleTopic, boolean showSearch, HierarchicalList list) {

        // Create a new HierarchicalListFragment and add it to the view
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Passing this as the listener is what lets the list call addTopicFragment,
        // replaceTopicFragment and the list show/hide methods.
        hierarchicalListFragment = HierarchicalListFragment.newInstance(list, viewSampleTopic,showSearch, this);
        transaction.add(R.id.topiclist_fragment, hierarchicalListFragment, hierarchicalListFragment.getFragmentTag());
        // This adds the first back stack entry. onBackPressed treats a count of one or fewer as
        // the root and finishes.
        transaction.addToBackStack(HierarchicalListFragment.class.getSimpleName());
        transaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 5 is the index picker. The result code is not checked; only a missing intent,
        // such as after back or up, skips the selection.
        if (requestCode == 5 && (intent != null)) {
            String selectedIndex = intent.getStringExtra("selected_index");
            if (hierarchicalListFragment != null)
                hierarchicalListFragment.selectIndex(selectedIndex);
            else
                Log.i(TAG,"HierarchicalListFragment is null");
        }

        // Request 7 results are copied into a new intent and returned with result code 7, so this
        // screen's own caller sees the same outcome. Boolean extras default to false, and
        // voucherCode is copied only when a redeem was attempted. With a null intent the activity
        // stays open.
        if (requestCode == 7) {
            if (intent != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(
                        "account_link_action",intent.getStringExtra("account_link_action")
                );
                resultIntent.putExtra(
                        "isVoucherRedeemAttempted",intent.getBooleanExtra("isVoucherRedeemAttempted",false)
                );
                if (intent.getBooleanExtra("isVoucherRedeemAttempted",false)) {
                    resultIntent.putExtra(
                            "voucherCode",intent.getStringExtra("voucherCode")
                    );
                }
                resultIntent.putExtra(
                        "askForRedeemDialog",intent.getBooleanExtra("askForRedeemDialog",false)
                );
                setResult(7, resultIntent);
                finish();
            }
        }
    }

    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray50));
        toolbar.setElevation(0.5F);
    }

    @Override
    public void onBackPressed() {

        // With one or fewer back stack entries the activity finishes. A list fragment pops only
        // when a fragment tagged "Second Instance" exists and (tablet or list visible); otherwise
        // it falls through to finish. A topic fragment handles back itself when isNotPendingSave
        // is true and finishes the activity otherwise. Any other result, including null, ignores
        // back.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            BaseFragment fragment = getCurrentFragment();

            // If the current fragment is a list fragment, just back up to the previous page.
            if (fragment instanceof HierarchicalListFragment) {
                HierarchicalListFragment listFragment = (HierarchicalListFragment)
                        getSupportFragmentManager().findFragmentByTag("Second Instance");
                if (listFragment != null) {
                    if (isTablet ||
                            (!isTablet && topicListVisible)) {
                        getSupportFragmentManager().popBackStack();
                        return;
                    }
                }
            }

            else if (fragment instanceof TopicFragment) {
                TopicFragment topic = (TopicFragment) fragment;
                if (topic.isNotPendingSave()) {
                    topic.handleBackPress();
                    return;
                }
            }

            else {
                return;
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic);

        // This resource chooses the layout mode. Tablets get the toolbar; phones get the launch
        // text and drawer. The other mode's fields stay null, which is why later methods branch on
        // isTablet.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        // Set variable to show that this topic list is visible.
        topicListVisible = true;

        dividerView = findViewById(R.id.dividebar);
        topicListView = findViewById(R.id.topiclist_fragment);

        String appName = getString(R.string.app_name);

        if (isTablet) {
            toolbar = findViewById(R.id.universal_toolbar);
            setupToolbar();
        } else {
            topicLaunchText = findViewById(R.id.topic_activity_launch_text);
            topicLaunchText.setText(appName);
        }

        Intent intent = getIntent();
        final boolean viewSampleTopic = intent.getBooleanExtra("VIEW_SAMPLE_TOPICS", false);
        final boolean showSearch = intent.getBooleanExtra("SHOW_SEARCH", false);

        Bundle extras = intent.getExtras();
        // Throws NullPointerException when the activity is started without any extras.
        Objects.requireNonNull(extras);
        final HierarchicalList hierarchicalList = extras.getParcelable("HIERARCHICAL_LIST");

        // A recreated screen gets its list fragment back from the saved state.
        if (savedInstanceState == null) {
            // On a fresh start a new list fragment is added. After recreation the framework has
            // restored it, and it is found under the class's simple name.
            showHierarchicalList(viewSampleTopic, showSearch, hierarchicalList);
        } else {
            hierarchicalListFragment = (HierarchicalListFragment) getSupportFragmentManager().findFragmentByTag(HierarchicalListFragment.class.getSimpleName());
        }

        analyticsTracker = new AnalyticsTracker(getApplicationContext());
        analyticsTracker.addConnectionListener(new ConnectionListener() {
            @Override
            public void onDisconnected() {
                Log.i(TAG, "onDisconnected");
                BaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onServiceDisconnected();
                }
                // Both are cleared, so getRepository returns null until a new tracker connects.
                analyticsTracker = null;
                repository = null;
            }

            @Override
            public void onConnected() {
                Log.i(TAG, "onConnected");
                // The repository is stored before the fragment is notified, so onServiceConnected
                // can already get it through getRepository.
                repository = analyticsTracker.getRepository();

                BaseFragment fragment = getCurrentFragment();
                if (fragment != null) {
                    fragment.onServiceConnected();
                }
            }
        });

        if (!isTablet) {
            drawerLayout = findViewById(R.id.topic_activity_drawer);
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Hide the keyboard after closing the drawer.
                    InputMethodManager imm = (InputMethodManager) SplitscreenActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard when the drawer closes, e.g. after typing a search
                    // in the list.
                    imm.hideSoftInputFromWindow(drawerView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            // On phones the drawer opens at start, so the list is the first thing shown.
            openTopicList();
        }
    }

    @Override
    public void addTopicFragment(String anchor, String url, String title, String targetId, boolean showNotes, boolean showAudioNotes) {
        if (!isTablet) {
            topicLaunchText.setVisibility(View.GONE);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (topicFragment != null && topicFragment.isAdded()) {
            ft.remove(topicFragment);
        }

        topicFragment = TopicFragment.newInstanceWithListener(url, title, anchor, targetId, showNotes, showAudioNotes, this);
        ft.replace(R.id.topicviewer_fragment, topicFragment);
        ft.commit();
    }

    @Override
    public void replaceTopicFragment(String anchor, String url, String title, String targetId, boolean showNotes, boolean showAudioNotes) {
        // On phones, opening a topic also closes the drawer so the topic fills the screen.
        if (!isTablet) {
            topicLaunchText.setVisibility(View.GONE);
            hideTopicList();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (topicFragment != null && topicFragment.isAdded()) {
            ft.remove(topicFragment);
        }
        // The first topic is added with its name as the tag; later ones replace it under their own
        // name. Neither goes on the back stack, so back never steps through earlier topics.
        if (topicFragment == null) {
            topicFragment = TopicFragment.newInstanceWithListener(
                    url,title, anchor, targetId, showNotes, showAudioNotes,this);
            ft.add(R.id.topicviewer_fragment, topicFragment, topicFragment.getFragmentName());
        } else {
            topicFragment = TopicFragment.newInstanceWithListener(
                    url,title, anchor, targetId, showNotes, showAudioNotes,this);
            ft.replace(R.id.topicviewer_fragment, topicFragment, topicFragment.getFragmentName());
        }
        ft.commit();
    }

    @Override
    public TopicRepository getRepository() {
        // Covers a fragment asking before onConnected has run: if the tracker is already
        // connected, the repository is fetched now.
        if(repository == null && analyticsTracker != null && analyticsTracker.isConnected()) {
            repository = analyticsTracker.getRepository();
        }
        return repository;
    }

    @Override
    public void hideTopicList() {
        // Does nothing until a topic exists. On tablets it hides the list and divider only when
        // both panes are visible and shows back navigation in the topic. On phones it only closes
        // the drawer when it is open.
        if (topicFragment != null) {
            if (isTablet) {
                if (topicListVisible && topicViewerVisible) {
                    topicListView.setVisibility(View.GONE);
                    topicListVisible = false;
                    dividerView.setVisibility(View.GONE);
                    topicFragment.showBackNavigation();
                }
            } else {
                if (isDrawerOpen()) {
                    drawerLayout.closeDrawer(Gravity.START);
                    topicListVisible = false;
                }
            }
        }
    }

    @Override
    public void openTopicList() {
        if (isTablet) {
            // On tablets it acts only while the list is hidden, which hideTopicList does only once
            // a topic fragment exists. That fragment then has its action bar navigation turned
            // off.
            if (!topicListVisible) {
                topicListView.setVisibility(View.VISIBLE);
                topicListVisible = true;
                dividerView.setVisibility(View.VISIBLE);
                topicFragment.disableActionBarNavigation();
            }
        } else {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(Gravity.START);
                topicListVisible = true;
            }
        }
    }

    public boolean isDrawerOpen() {
        // Both edges are checked. drawerLayout is assigned only on phones, and hideTopicList calls
        // this only on the phone path.
        return drawerLayout.isDrawerOpen(Gravity.START) ||
                drawerLayout.isDrawerOpen(Gravity.END);
    }
}
