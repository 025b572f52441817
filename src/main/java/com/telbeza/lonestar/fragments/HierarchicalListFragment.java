/*
 * Shows a product's topic index as an expandable list and turns taps into topic views, sub-lists,
 * popups or purchase flows. onCreateView reads the list and one-shot flags from the arguments,
 * wires the views and listeners, then calls reloadLists, which fetches every index list from the
 * host's TopicRepository and loads the current one. loadList either fills favorites directly or
 * starts a Parser whose callbacks post the parsed items to the UI thread, where onListLoaded hands
 * them to the TopicListAdapter and, on the first load, opens the first openable topic. Typing in
 * the search box reruns loadList with the query after a one-second debounce. Taps resolve a Topic
 * through fetchTopic and either pass it to the static NavigationListener or lead to the account or
 * purchase screens.
 */
package com.telbeza.lonestar.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.PurchaseActivity;
import com.telbeza.lonestar.activities.RegistrationVoucher;
import com.telbeza.lonestar.activities.SelectIndexActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.adapters.TopicListAdapter;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.analytics.AnalyticsPayload;
import com.telbeza.lonestar.binding.HierarchicalListLayoutBinding;
import com.telbeza.lonestar.binding.HistoryPopupBinding;
import com.telbeza.lonestar.data.CommonData;
import com.telbeza.lonestar.content.TopicRepository;
import com.telbeza.lonestar.datasource.parsing.ParseResult;
import com.telbeza.lonestar.utils.AppPreferences;
import com.telbeza.lonestar.utils.DeviceUtils;
import com.telbeza.lonestar.utils.DialogHelper;
import com.telbeza.lonestar.utils.FavoritesNotesStore;
import com.telbeza.lonestar.utils.NavigationListener;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Item;
import com.telbeza.lonestar.repository.models.Parser;
import com.telbeza.lonestar.repository.models.Topic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Depends on lifecycle order: onAttach must store the context before onCreateView casts it to the
 * repository provider, and onCreateView must set currentList from the arguments before reloadLists
 * reads its display name and type.
 */
public class HierarchicalListFragment extends BaseFragment {

    private static String TAG = HierarchicalListFragment.class.getSimpleName();


    private EditText searchBox;
    private RelativeLayout dimOverlay;
    private LinearLayout searchLayout;
    private TopicListAdapter adapter;
    private HierarchicalListLayoutBinding binding;
    private ProgressBar progressBar;
    /**
     * All index lists for the current product key, as returned by the repository. selectIndex and
     * onActivityResult search it by position, and the index-selection menu passes it to
     * SelectIndexActivity. It stays null until a reload succeeds.
     */
    private List<HierarchicalList> lists;
    private ExpandableListView topicList;
    /**
     * Limits the automatic opening of the first topic to one time per fragment instance; later
     * loads, such as search results, only refresh the adapter.
     */
    private boolean adapterLoaded = false;
    /**
     * Group items currently shown, copied from currentList on each load. The group and child click
     * handlers index into it by adapter position, so it has to match what the adapter holds.
     */
    private List<Item> items = new ArrayList<>();
    /**
     * Position of the one group left expanded by the expand listener, or -1 before any group has
     * been expanded.
     */
    private int expandedGroup = -1;
    /**
     * True when the fragment was created with an arguments bundle; onViewStateRestored uses it to
     * decide whether restored search text keeps the search bar open.
     */
    private boolean hasArguments;
    /**
     * One-shot flags from the arguments (and, for expandFirstGroup, from a purchase result);
     * onListLoaded acts on each of them once and then clears it.
     */
    private boolean expandFirstGroup;
    private boolean showSearchOnLoad;

    /**
     * Used only by the "Favorites & Notes" list to explain that nothing has been saved yet.
     */
    private TextView emptyMessage;


    /**
     * The list being shown. It comes from the arguments and is replaced by the repository's loaded
     * list, by selectIndex and by a purchase result. Its type "hierarchical" means groups hold
     * child topics; any other type treats each group as a topic.
     */
    private HierarchicalList currentList;
    private Toolbar toolbar;

    /**
     * The attached host. It is cast to AppCompatActivity for the toolbar, to
     * TopicRepositoryProvider for data and to NavigationListener, so the host has to be all three.
     */
    private Context context;

    private TopicRepositoryProvider host;

    private TextView noResultsView;

    /**
     * Views and state for the sub-topic popup. The view is inflated once in onCreateView and
     * reused by each new PopupWindow, and popupShowing is the flag that the group click and
     * hidePopup toggle.
     */
    private TextView popupTitle;
    private ListView popupList;
    private PopupWindow popupWindow;
    private View popupView;
    private boolean popupShowing;

    /**
     * Reports whether the sub-topic popup is open, based on the flag that the group click handler
     * sets and hidePopup clears.
     */
    public boolean isPopupShowing() {
        return popupShowing;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * search debounce posts its runnable here so that loadList runs on that thread and not on the
     * Timer's background thread.
     */
    private final Handler handler = new Handler();

    /**
     * This is static, so every instance shares the listener passed to the most recent newInstance
     * call, or the host that last attached one (a recreated screen).
     */
    private static NavigationListener navigator;

    /**
     * When the fragment was opened with arguments and already has an adapter, any restored query
     * is cleared and the bar hidden. setText("") also fires the TextWatcher, which schedules a
     * debounced reload of the full list. Without arguments, restored search text keeps the bar
     * visible.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (hasArguments && adapter != null) {
            searchBox.setText("");
            searchLayout.setVisibility(View.GONE);

        } else if (!hasArguments && searchBox.getText().length() > 0) {
            searchLayout.setVisibility(View.VISIBLE);
        }

        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Returns the same simple class name that openSubList uses as the back-stack entry name.
     */
    public String getFragmentTag() {
        return HierarchicalListFragment.class.getSimpleName();
    }


    /**
     * Builds the repository key and looks up one topic. With any entitlement the key is the
     * product key plus the current edition; otherwise it uses the sample of BaseActivity.title.
     * For example, product key "p" and edition "e" give "p.e". Any exception is printed and null
     * is returned, and callers treat a null topic as not viewable and go to the purchase path.
     */
    private Topic fetchTopic(String targetId) {

        String productId = AppPreferences.getProductId();

        String productKey =  getResources().getString(R.string.product_key_name);

        TopicRepository topicRepository = host.getRepository();
        Topic topic = null;
        try {
            // Boxed Boolean; the ternary below unboxes it to choose the key suffix.
            Boolean hasAnyEntitlement =
                    CommonData.getInstance(getActivity()).hasAnyEntitlement();
            String key = hasAnyEntitlement
                    ? productKey + "." + AppPreferences.getCurrentEdition()
                    : productKey + "." + BaseActivity.title.getSample();
            topic =
                    topicRepository.getTopic(productId, key, targetId, hasAnyEntitlement);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return topic;
    }

    /**
     * Debounce state for search. Each keystroke replaces the Timer and TimerTask, and
     * searchRunnable keeps the last posted runnable so onPause and onDestroyView can remove it.
     */
    private Timer searchTimer;
    private TimerTask searchTask;
    private Runnable searchRunnable;

    /**
     * Refreshes the list of index lists and reloads the current one with an empty query. It does
     * nothing while the host, its repository or BaseActivity.title is null, so a later refresh or
     * onServiceConnected call has to retry it. It is reached from onCreateView, refresh,
     * onServiceConnected, selectIndex and onActivityResult.
     */
    private void reloadLists() {

        String productKey = getResources().getString(R.string.product_key_name);
        String productId = AppPreferences.getProductId();
        TopicRepositoryProvider activity = null;

        if (this.host != null) {
            activity = this.host;
            TopicRepository repository = null;
            if (activity != null) {
                repository = activity.getRepository();
                if (repository != null) {
                    Boolean hasAnyEntitlement =
                            CommonData.getInstance(getActivity()).hasAnyEntitlement();
                    String key;
                    // This check wraps the whole load, so nothing loads while title is null even
                    // when the entitled branch of the key would not use it.
                    if (BaseActivity.title
                            != null) {
                        key = hasAnyEntitlement
                                ? productKey + "." + AppPreferences.getCurrentEdition()
                                : productKey
                                + "."
                                + BaseActivity.title.getSample();
                        this.lists = repository.getHierarchicalLists(productId, key, hasAnyEntitlement);
                        Log.i(TAG, "Load Data List Size :"+this.lists.size());

                        // The title is set before loadList, so it shows at once even when the
                        // items arrive later from the parser.
                        toolbar.setTitle(currentList.getDisplayName());
                        // An empty query asks for the unfiltered list.
                        loadList("");
                    }
                }
            }
        }
    }


    /**
     * Stores the listener in the static navigator, shared by every instance, and packs the list
     * and flags into the arguments under the keys that onCreateView reads. expandFirstGroup
     * travels under "view_sample_topics", the same extra name that onActivityResult reads from a
     * purchase result.
     */
    public static HierarchicalListFragment newInstance(
            HierarchicalList list,
            boolean expandFirstGroup,
            boolean shouldOpenSearch,
            NavigationListener navigationListener


    )   {
        navigator = navigationListener;
        Bundle argsBundle = new Bundle();
        argsBundle.putParcelable("hierarchicallist", list);
        argsBundle.putBoolean("view_sample_topics", expandFirstGroup);
        argsBundle.putBoolean("show_search", shouldOpenSearch);
        HierarchicalListFragment fragment = new HierarchicalListFragment();
        fragment.setArguments(argsBundle);

        return fragment;

    }

    /**
     * Opens a topic whose target is a json file as a new flat list. The new fragment replaces this
     * one in the topiclist_fragment container and is added to the back stack, so Back returns to
     * the parent list. The activity cast means the host has to be a SplitscreenActivity.
     */
    private void openSubList(String fileName, String displayName) {
        HierarchicalList subList = new HierarchicalList();
        subList.setDisplayName(displayName);
        subList.setFileName(fileName);
        // A flat type makes the new list treat each group as a topic in openItemAt and in the
        // group click handler.
        subList.setType("flat");
        HierarchicalListFragment fragment = HierarchicalListFragment.newInstance(subList, false, false, (SplitscreenActivity) getActivity());

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.topiclist_fragment, fragment, "Second Instance");
        transaction.addToBackStack(HierarchicalListFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * The one in-flight parse. loadList interrupts a live parser before starting a new one, and
     * onDestroyView interrupts it when the view goes away.
     */
    private Parser parser;

    /**
     * Loads currentList with a search query, which is empty for the full list. The favorites list
     * is filled locally and finished at once. Every other list gets a fresh Parser and asks the
     * repository to load through it; the items arrive later in the parser callbacks.
     */
    private void loadList(String query) {
        String productId = AppPreferences.getProductId();
        String productKey = getResources().getString(R.string.product_key_name);
        TopicRepository repository = host.getRepository();

        if (repository  != null) {

            Boolean hasAnyEntitlement =
                    CommonData.getInstance(getActivity()).hasAnyEntitlement();
            String key = hasAnyEntitlement
                    ? productKey + "." + AppPreferences.getCurrentEdition()
                    : productKey + "." + BaseActivity.title.getSample();

            // Interrupts a parser from an earlier call, such as a previous search, before the next
            // one is created.
            if (parser != null) {
                if (parser.isAlive()) {
                    parser.interrupt();
                    Log.i(TAG, "Interrupted");
                }
            }

            // This display name selects the local favorites and notes store instead of the
            // repository.
            if ("Favorites & Notes".equals(currentList.getDisplayName())) {

                FavoritesNotesStore.loadFavorites(context, host, currentList, query);
                   hideLoading();
                   onListLoaded();
                    // With no saved items, a two-line message explains that no favorites or notes
                    // exist; otherwise the message is hidden.
                    if (currentList.getItems().size() > 0) {
                        if (emptyMessage.getVisibility() != View.GONE) {
                            emptyMessage.setVisibility(View.GONE);
                        }
                    } else {
                        emptyMessage.setVisibility(View.VISIBLE);
                        String str =  "No Topics added to Favorites.\n\n" +
                                                       "No Notes added for any Topic.";
                        emptyMessage.setText(str);
                    }
               } else {
                   Log.i(TAG, "Initialize Parser");
                   // The parser has to exist before the call below, because it is passed in and
                   // its callbacks deliver the items.
                   createParser();
                   // The repository returns the list object to use from here on, so currentList is
                   // replaced and not just filled in.
                   this.currentList =
                           repository.loadHierarchicalList(
                                   productId, key, currentList, hasAnyEntitlement, query, parser);

            }

            // The adapter is rebuilt from the items field after either branch. For favorites,
            // onListLoaded has already refreshed that field; for a parse, the new adapter starts
            // with the previous items until a parser callback calls setItems on it.
            adapter = new TopicListAdapter(context, items, currentList.getType(), currentList.getDisplayName());
            topicList.setAdapter(adapter);



        }



    }

    /**
     * Pushes currentList's items into the adapter and runs the one-shot actions. For example, with
     * expandFirstGroup true from the arguments, group 0 expands on the first load and the flag is
     * cleared, so later search loads do not expand it again. If anything throws, the catch still
     * opens the first item on the first load.
     */
    private void onListLoaded(){
        Log.i(TAG, "Adapter Loaded");
        try{
            items = currentList.getItems();
            adapter.setItems(items);
            if (!adapterLoaded) {
                openItemAt(0);
                // Sets the host's static flag that a topic viewer is showing, next to the first
                // automatic open.
                SplitscreenActivity.topicViewerVisible = true;
                adapterLoaded = true;
            }
            if (expandFirstGroup) {
                topicList.expandGroup(0);
                expandFirstGroup = false;
            }
            if (showSearchOnLoad) {
                showSearch();
                showSearchOnLoad = false;
            }
        } catch (Exception e){
            if(!adapterLoaded){
                openItemAt(0);
                SplitscreenActivity.topicViewerVisible = true;
                adapterLoaded = true;
            }
        }
    }

    // Opens the first topic at or after the given position that is neither locked nor a sub list
    private void openItemAt(int i){
        Item topic = null;
        // Hierarchical lists only try the first child of group i, and return if that group has no
        // children without moving on. Flat lists use the group itself, or its first child when it
        // has children.
        if (currentList.getType().equals("hierarchical")) {
            if (items.size() <= 0 || i >= items.size() || items.get(i).items.size() <= 0) return;
            topic = items.get(i);
            topic = topic.items.get(0);
        } else {
            if (items.size() <= 0 || i >= items.size()) return;
            topic = items.get(i);

            if (topic != null && topic.items != null && !topic.items.isEmpty()) {
                topic = topic.items.get(0);
            }
        }

        if (topic != null) {
            String targetId = topic.TargetId;
            String anchor = topic.Anchor;
            String isLocked = topic.Locked;
            boolean downloadStatus = DeviceUtils.isDownloadInProgress();

            // Locked topics and json sub-lists are skipped by recursing to the next position. The
            // recursion ends once i reaches items.size(). For example, with items [locked, json,
            // topic] it skips 0 and 1 and opens 2.
            if ((isLocked != null && isLocked.equals("true")) || (targetId != null && targetId.endsWith("json"))) {
                openItemAt(i+1);
            } else {
                // A target that yields no Topic is handled as locked: the purchase screen opens
                // unless a download is in progress, in which case a toast is shown.
                Topic selectedTopic = fetchTopic(targetId);

                if (targetId != null && selectedTopic != null) {
                    String htmlUrl = selectedTopic.getTopicUrl();
                    String title = selectedTopic.getTopicTitle();
                    trackTopicView(title, "Unlocked Topic");
                    trackEvent("viewedUnlockedTopics");

                    // The first automatic open adds a topic fragment, while taps in the list use
                    // replaceTopicFragment.
                    navigator.addTopicFragment(anchor, htmlUrl, title, targetId, false, false);


                } else if (targetId != null) {
                    if (!downloadStatus) {
                        logPurchaseOpened();
                        trackTopicView(topic.Name, "Locked Topic");
                        trackEvent("viewedLockedTopics");
                        showPurchaseScreen();
                    } else {
                        Toast.makeText(getActivity(),
                                getActivity().getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Builds a Parser whose two callbacks both pass results through handleResult. handleResult
     * posts onto the UI thread, so the item update and onListLoaded touch views there. Partial
     * results also show a progress dialog; the final result hides the loading bar and updates the
     * no-results state.
     */
    private void createParser(){
        parser = new Parser() {
            @Override
            public void onPartialComplete(Parser parser, ParseResult result) {
                Log.i("Parser", "onPartialComplete");
                DialogHelper.showProgress(getActivity(), null, false);
                handleResult(result);

            }

            @Override
            public void onComplete(Parser parser, ParseResult result) {
                Log.i("Parser", "onComplete");
                handleResult(result);
                hideLoading();
                updateEmptyState();


            }

            // If the fragment has no activity any more, runOnUiThread throws, the exception is
            // logged and that batch of items is dropped.
            private void handleResult(ParseResult result) {
                try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The items replace the list's contents on each callback, so a
                                // partial result is later overwritten by the complete one.
                                currentList.setItems(result.items);
                                Log.i(TAG, "" + currentList.getItems().size());
                                onListLoaded();
                            }
                        });
                } catch (Exception e){
                    Log.e(TAG, ""+e);
                }
            }

        };
    }

    /**
     * Allows the create-account offer only when the stored free-topic count is at least 3, the
     * user type is "anonymous" and days remain. For example, count 3, "anonymous" and 5 days give
     * true; count 2 gives false.
     */
    private boolean canCreateAccount() {
        int numberOfFreeTopics = AppPreferences.getFreeTopicCount();

        String userType = AppPreferences.getUserType();

        int daysRemaining = AppPreferences.getDaysRemaining();

        return (numberOfFreeTopics >= 3) && userType.equals("anonymous") && (daysRemaining > 0);
    }


    /**
     * Starts from the stored free-topic count in onCreateView and is written back in onPause.
     */
    private int freeTopicsLeft;

    /**
     * Hides the keyboard, then either offers account creation or goes straight to purchase. In the
     * dialog, "Create Account" starts RegistrationVoucher with request code 7 and "No" starts
     * PurchaseActivity with code 2. These are started from the activity, so their results arrive
     * at the activity's onActivityResult, and this fragment's code-2 branch sees them only if the
     * host passes them on.
     */
    private void showPurchaseScreen() {
        hideKeyboard();
        if (canCreateAccount()) {
            String msg =
                    "Create an account to access FULL content for "
                            + AppPreferences.getDaysRemaining()
                            + " days.";
            DialogHelper.createConfirmDialog(
                    getActivity(),
                    getResources().getString(R.string.app_name),
                    msg,
                    "Create Account",
                    (dialog, which) -> {
                        Intent i =
                                new Intent(
                                        getActivity(),
                                        RegistrationVoucher.class);
                        i.putExtra("isVoucherRedeemAttempted", true);
                        i.putExtra("From Login", false);
                        getActivity()
                                .startActivityForResult(
                                        i,
                                        7);
                        dialog.dismiss();
                    },
                    "No",
                    (dialog, which) -> {
                        Intent i =
                                new Intent(
                                        getActivity(),
                                        PurchaseActivity.class);
                        i.putExtra("show_carousel", false);
                        getActivity()
                                .startActivityForResult(
                                        i,
                                        2);
                        dialog.dismiss();
                    })
                    .show();
        } else {
            // This only counts on the direct path. With a stored count of 1, two locked taps raise
            // it to 3. onPause stores that value, and for an anonymous user with days left
            // canCreateAccount then returns true on the next creation.
            freeTopicsLeft++;

            Intent intent =
                    new Intent(getActivity(), PurchaseActivity.class);
            intent.putExtra("show_carousel", false);
            getActivity()
                    .startActivityForResult(
                            intent, 2);
        }
    }

    /**
     * Changes visibility directly, so it has to run on the UI thread; showLoading and hideLoading
     * post it there.
     */
    private void setLoading(boolean visible){
        if(visible)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the bar and the no-results text but leaves the query and the loaded items unchanged;
     * callers that want the full list back call loadList("") afterwards.
     */
    private void hideSearch() {
        hideKeyboard();
        searchLayout.setVisibility(View.GONE);
        noResultsView.setVisibility(View.GONE);
    }

    /**
     * The bar is made visible before requestFocus because a view that is gone cannot take focus.
     * Clearing the text fires the TextWatcher, which collapses every group and schedules a
     * debounced reload of the full list.
     */
    private void showSearch(){
        searchLayout.setVisibility(View.VISIBLE);
        searchBox.setText("");
        searchBox.requestFocus();
        searchBox.setFocusable(true);
        showKeyboard();
    }

    /**
     * Posted to the UI thread because the parser callbacks and the search runnable call it. An
     * exception, for example from a null activity, is printed and ignored.
     */
    private void showLoading() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoading(true);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoading(false);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Uses the window token of whatever view has focus. When nothing is focused the keyboard is
     * left as it is, but the search box still loses focus.
     */
    private void hideKeyboard(){
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager)
                            getActivity()
                                    .getSystemService(
                                            Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        searchBox.clearFocus();
    }

    /**
     * toggleSoftInput flips the keyboard state and runs only when some view has focus, which
     * showSearch arranges by focusing the search box first.
     */
    private void showKeyboard(){
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager)
                            getActivity()
                                    .getSystemService(
                                            Activity.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Installs the toolbar as the support action bar with an empty title that reloadLists replaces
     * later. The navigation click listener is set after setSupportActionBar, so tapping the
     * navigation icon asks the navigator to hide the topic list.
     */
    private void setupToolbar(){
        if (context != null) {
            ((AppCompatActivity) context).setSupportActionBar(toolbar);

            final ActionBar actionBar =
                    ((AppCompatActivity) context).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");

                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_hide_sidepanel);
                actionBar.setHomeActionContentDescription(R.string.hide_index_list_description);
            } else {
                Log.i(TAG, "actionBar is null");
            }
        }

        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray50));
        toolbar.setNavigationOnClickListener(v -> {
            navigator.hideTopicList();
        });
    }

    /**
     * Must run after the binding is inflated, because it assigns searchLayout, searchBox and
     * progressBar, which later code uses. The close button hides the search bar and reloads the
     * unfiltered list.
     */
    private void setupListeners(){

        searchLayout = binding.searchLayout;
        searchBox = binding.searchBox;
        progressBar = binding.progressBar;

        binding.searchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearch();
                loadList("");
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: each change cancels the previous Timer and schedules a new one for
                // 1000 ms. Typing "abc" quickly schedules three tasks, cancels the first two and
                // runs one loadList("abc") about a second after the last key. Group expansion
                // below reacts at once, against the adapter's current groups.
                try {
                    // Runs the search one second after the last change
                    searchTask = new TimerTask() {
                        @Override
                        public void run() {
                            searchRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The loading bar is shown only for a non-empty query; parser
                                    // completion hides it again.
                                    if (searchBox.getText().length() > 0) {
                                        showLoading();
                                    }
                                    loadList(searchBox.getText().toString().trim());
                                    // Cancelling the Timer after its only task ends its background
                                    // thread.
                                    searchTimer.cancel();
                                }
                            };
                            // Posting to the handler moves the load off the Timer thread, and
                            // keeping the runnable in a field lets it be removed in onPause and
                            // onDestroyView.
                            handler.post(searchRunnable);
                        }
                    };
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                    searchTimer = new Timer();
                    searchTimer.schedule(searchTask, 1000);



                    // A non-empty query expands the first group so matches are visible; an empty
                    // one collapses every group.
                    if (searchBox.getText().toString().length() > 0) {
                        if (adapter.getGroupCount() > 0) {
                            topicList.expandGroup(0);
                        }
                    } else if (searchBox.getText().toString().length() == 0) {
                        for (int i = 0;
                             i < adapter.getGroupCount();
                             i++) {
                            topicList.collapseGroup(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchBox.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-down event, so one Enter press runs one search. It loads
                // at once without the debounce; a debounced task left by the last keystroke can
                // still fire afterwards with the same text. Returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        String userText = searchBox.getText().toString().trim();
                        loadList(userText);

                        if (userText.length() > 0) {
                            if (adapter.getGroupCount() > 0) {
                                topicList.expandGroup(0);
                            }
                        } else {
                            for (int i = 0;
                                 i < adapter.getGroupCount();
                                 i++) {
                                topicList.collapseGroup(i);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    hideKeyboard();

                    return true;
                }
                return false;
            }
        });


    }


    /**
     * Shows the no-results text only when the query is non-empty and the adapter has no groups; in
     * every other case the list is shown. It is posted to the UI thread because the parser's
     * completion callback calls it.
     */
    private void updateEmptyState(){
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (
                            searchBox.getText().toString().length()>0
                            && adapter.getGroupCount() == 0) {
                        noResultsView.setVisibility(View.VISIBLE);
                        topicList.setVisibility(View.GONE);
                    } else {
                        noResultsView.setVisibility(View.GONE);
                        topicList.setVisibility(View.VISIBLE);

                    }

                }
            });
    } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void clear() {
    }

    /**
     * Older attach callback; it stores the context only. The Context overload below also sets the
     * static navigator.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }
    /**
     * Taking the navigator from the attached host means a fragment recreated by the system,
     * without newInstance, still has a listener. The cast throws if the host does not implement
     * NavigationListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        navigator = (NavigationListener) context;
    }

    /**
     * Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    /**
     * Removes a pending search runnable and interrupts a running parser so neither acts on this
     * view afterwards, then drops the binding.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(searchRunnable);
        if(parser != null) {
            // Interrupts a parser that has not already been interrupted.
            if (!parser.isInterrupted()) {
                parser.interrupt();
            }
        }
        binding = null;
    }

    /**
     * Both refresh and a service connection simply rerun the full reload.
     */
    @Override
    public void refresh() {
        reloadLists();
    }

    @Override
    public void onServiceConnected() {
        reloadLists();
    }

    /**
     * Writes the local count back only while the stored count is below 4. For example, stored 3
     * and local 4 stores 4, after which later pauses stop writing. It also stops the search
     * debounce so no load runs while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(AppPreferences.getFreeTopicCount()<4){
            AppPreferences.setFreeTopicCount(freeTopicsLeft);
        }
        handler.removeCallbacks(searchRunnable);
        if(searchTimer!= null){
            searchTimer.cancel();
        }

    }

    /**
     * Increments a named counter in the analytics manager.
     */
    private void trackEvent(String name){
        AnalyticsManager.incrementCounter(name);
    }

    /**
     * Sends a "Viewed Topic" event with the topic name and whether it was locked or unlocked.
     */
    private void logTopicViewed(String title, String source) {
        Map<String, String> props = new HashMap();
        props.put("Topic Name", title);
        props.put("Topic Type", source);
        trackEventWithData("Viewed Topic", AnalyticsPayload.fromMap(props));
    }

    private void trackTopicView(String title, String source) {
        logTopicViewed(title, source);
    }

    /**
     * Records that the purchase screen was opened from a locked topic.
     */
    private void logPurchaseOpened() {
        Map<String, String> props = new HashMap();
        props.put("Source", "Locked Topic");
        trackEventWithData("Opened Purchase Screen", AnalyticsPayload.fromMap(props));
    }

    /**
     * Sends a named analytics event with a JSON property payload.
     */
    private void trackEventWithData(String value, JSONObject object) {
        AnalyticsManager.getInstance(getActivity()).trackEventProperties(value, object);
    }
    /**
     * The order matters: the binding comes first, the host cast needs the context from onAttach,
     * setupListeners assigns the search views, the arguments set currentList and the flags, and
     * reloadLists runs last because it needs all of these.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = HierarchicalListLayoutBinding.inflate(inflater, container, false);
        host = (TopicRepositoryProvider) context;

        toolbar = binding.toolbarLayout.toolbar;
        setupToolbar();

        topicList = binding.topicList;

        noResultsView = binding.noResults;

        dimOverlay = binding.dimOverlay;

        // Inflated without a parent; each PopupWindow created in the group click handler reuses
        // this same root view.
        HistoryPopupBinding popupBinding =
                HistoryPopupBinding.inflate(
                        inflater);


        popupView = popupBinding.getRoot();

        popupTitle = popupBinding.historyTitle;
        popupList = popupBinding.historyList;


        emptyMessage = binding.emptyMessage;


        topicList.clearChoices();

        // The local free-topic counter starts from the stored value each time the view is created.
        freeTopicsLeft = AppPreferences.getFreeTopicCount();

        setupListeners();


        Bundle args = getArguments();
        // Reset on every view creation, so a later creation without arguments does not keep an
        // older true value.
        hasArguments = false;
        if (args != null) {
            currentList =
                            args.getParcelable("hierarchicallist");
            hasArguments = true;
            expandFirstGroup =
                    args.getBoolean("view_sample_topics");
            showSearchOnLoad = args.getBoolean("show_search");
        }

        // A tap on the popup's own content, outside its list items, closes it.
        popupView.setOnClickListener(
                v -> {
                    if (popupShowing)
                        hidePopup();
                });

        // In hierarchical lists, group taps fall through to the default expand and collapse. In
        // flat lists each group is a topic: a locked one goes to purchase, an unlocked one with no
        // target opens a popup of its sub-items, and otherwise the topic is fetched and shown.
        // Every path returns false, so default group handling still runs.
        this.topicList.setOnGroupClickListener(
                new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(
                            ExpandableListView parent,
                            View v,
                            int groupPosition,
                            long id) {

                        if (currentList.getType().equals("hierarchical")) {

                            return false;
                        }

                        Item topic = items.get(groupPosition);
                        String targetId = topic.TargetId;
                        String anchor = topic.Anchor;
                        String isLocked = topic.Locked;
                        boolean downloadStatus = DeviceUtils.isDownloadInProgress();

                        // A locked topic with no download running falls through to the purchase
                        // block at the end of this method.
                        if ((isLocked != null && isLocked.equals("true"))) {

                            if (downloadStatus) {
                                Toast.makeText(context,
                                        context.getResources()
                                                .getString(R.string.msg_download_progress),
                                        Toast.LENGTH_LONG)
                                        .show();
                                return false;
                            }
                        } else {
                            // A group with no target is a container; its child items are offered
                            // in the popup.
                            if (targetId == null) {
                                hideKeyboard();

                                // A new focusable PopupWindow is built on each tap. Its dismiss
                                // listener runs hidePopup, so outside touches also clear the
                                // overlay and the flag.
                                popupWindow =
                                        new PopupWindow(
                                                popupView,
                                                WindowManager.LayoutParams.WRAP_CONTENT,
                                                WindowManager.LayoutParams.WRAP_CONTENT,
                                                true);
                                popupWindow.setOutsideTouchable(true);
                                popupWindow.setFocusable(true);

                                popupWindow.setBackgroundDrawable(
                                        new ColorDrawable(Color.TRANSPARENT));
                                popupWindow.setOnDismissListener(
                                        () -> hidePopup());

                                String title =
                                        "Topics for \""
                                                + items.get(groupPosition).Name
                                                + "\"";
                                popupTitle.setText(title);

                                final List<Item> subTopics =
                                        items.get(groupPosition).items;

                                // Overrides getView so each row shows the item's Name instead of
                                // its toString value.
                                final ArrayAdapter<Item> popupAdapter =
                                        new ArrayAdapter<Item>(
                                                context,
                                                android.R.layout.simple_list_item_1,
                                                new ArrayList<Item>()) {
                                            @Override
                                            public View getView(
                                                    int position,
                                                    View convertView,
                                                    ViewGroup parent) {
                                                View view =
                                                        super.getView(
                                                                position,
                                                                convertView,
                                                                parent);

                                                TextView text =
                                                                view.findViewById(android.R.id.text1);

                                                Item item =
                                                        getItem(position);

                                                if (item != null) {
                                                    text.setText(
                                                            item.Name);
                                                }

                                                return view;
                                            }
                                        };

                                if (subTopics != null && subTopics.size() > 0) {
                                    popupAdapter.addAll(
                                            subTopics);
                                }

                                popupList.setAdapter(popupAdapter);

                                // Popup entries follow the same locked, found-topic and purchase
                                // rules as the list, and the popup closes after any non-null entry
                                // is handled.
                                popupList.setOnItemClickListener(
                                        new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(
                                                    AdapterView<?> parent,
                                                    View view,
                                                    int position,
                                                    long id) {
                                                Item listTopic =
                                                        popupAdapter
                                                                .getItem(position);

                                                if (listTopic != null) {
                                                    String targetId =
                                                            listTopic.TargetId;
                                                    String anchor =
                                                            listTopic.Anchor;
                                                    String isLocked =
                                                            listTopic.Locked;
                                                    boolean downloadStatus =
                                                            DeviceUtils.isDownloadInProgress();

                                                    if (isLocked != null
                                                            && isLocked.equals(
                                                            "true")) {
                                                        if (downloadStatus) {
                                                            Toast.makeText(
                                                                            context,
                                                                            context.getResources()
                                                                                    .getString(R.string.msg_download_progress),
                                                                            Toast.LENGTH_LONG)
                                                                    .show();
                                                        } else {
                                                            logPurchaseOpened();
                                                            trackTopicView(listTopic.Name, "Locked Topic");
                                                            trackEvent("viewedLockedTopics");
                                                            showPurchaseScreen();
                                                        }
                                                    } else {
                                                        Topic selectedTopic =
                                                                fetchTopic(targetId);

                                                        if (targetId != null
                                                                && selectedTopic != null) {
                                                            String htmlUrl =
                                                                    selectedTopic.getTopicUrl();
                                                            String title =
                                                                    selectedTopic.getTopicTitle();

                                                            trackTopicView(title, "Unlocked Topic");
                                                            trackEvent("viewedUnlockedTopics");

                                                            hideKeyboard();

                                                            navigator.replaceTopicFragment(anchor, htmlUrl, title, targetId, false, false);


                                                        } else if (targetId != null) {
                                                            if (downloadStatus) {
                                                                Toast.makeText(context,
                                                                        context.getResources()
                                                                                .getString(R.string.msg_download_progress),
                                                                        Toast.LENGTH_LONG)
                                                                        .show();
                                                            } else {
                                                                logPurchaseOpened();
                                                                trackTopicView(listTopic.Name, "Locked Topic");
                                                                trackEvent("viewedLockedTopics");
                                                                showPurchaseScreen();

                                                            }
                                                        }
                                                    }

                                                    hidePopup();
                                                }
                                            }
                                        });

                                // Acts as a toggle: if the flag says a popup is already open, this
                                // tap closes it instead of showing another.
                                if (!popupShowing) {
                                    dimOverlay.setVisibility(View.VISIBLE);
                                    // Centred horizontally and shifted 40 pixels up from the
                                    // default position, with the dim overlay shown behind it.
                                    popupWindow.showAtLocation(popupView, Gravity.CENTER_HORIZONTAL,
                                            0, -40);
                                    popupShowing = true;
                                } else {
                                    hidePopup();
                                }

                                return false;
                            }

                            Topic selectedTopic =
                                    fetchTopic(targetId);

                            // No topic for a non-null target means the content is unavailable;
                            // with a download running a toast is shown, otherwise control falls to
                            // the purchase block.
                            if (selectedTopic != null) {
                                String htmlUrl =
                                        selectedTopic.getTopicUrl();
                                String title =
                                        selectedTopic.getTopicTitle();
                                trackTopicView(title, "Unlocked Topic");
                                trackEvent("viewedUnlockedTopics");

                                navigator.replaceTopicFragment(anchor, htmlUrl, title, targetId, false, false);


                                return false;
                            } else {
                                if (downloadStatus) {
                                    Toast.makeText(context,
                                            context.getResources()
                                                    .getString(R.string.msg_download_progress),
                                            Toast.LENGTH_LONG)
                                            .show();
                                    return false;
                                }
                            }
                        }

                        // Reached for a locked topic with no download running, or for an unlocked
                        // target that found no topic while no download ran.
                        logPurchaseOpened();
                        trackTopicView(topic.Name, "Locked Topic");
                        trackEvent("viewedLockedTopics");
                        showPurchaseScreen();

                        return false;
                    }
                });

        // Keeps at most one group open. For example, with group 2 expanded, expanding group 5
        // collapses 2 and records 5. Collapsing does not reset the field, so re-expanding the
        // recorded group collapses nothing.
        topicList.setOnGroupExpandListener(
                new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (expandedGroup != -1) {
                            if (groupPosition != expandedGroup) {
                                topicList.collapseGroup(expandedGroup);
                            }
                        }
                        expandedGroup = groupPosition;
                    }
                });

        topicList.setOnGroupCollapseListener(
                new ExpandableListView.OnGroupCollapseListener() {
                    @Override
                    public void onGroupCollapse(int groupPosition) {}
                });

        // Child taps open json targets as sub-lists, show found topics and send missing or locked
        // ones to purchase. A child with no target does nothing. Every path returns false.
        topicList.setOnChildClickListener(
                new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(
                            ExpandableListView parent,
                            View v,
                            int groupPosition,
                            int childPosition,
                            long id) {
                        Item topic = items.get(groupPosition).items.get(childPosition);
                        String targetId = topic.TargetId;
                        String anchor = topic.Anchor;
                        String isLocked = topic.Locked;
                        boolean downloadStatus = DeviceUtils.isDownloadInProgress();

                        if ((isLocked != null && isLocked.equals("true"))) {
                            if (downloadStatus) {
                                Toast.makeText(getActivity(),
                                        getActivity().getResources()
                                                .getString(R.string.msg_download_progress),
                                        Toast.LENGTH_LONG)
                                        .show();
                                return false;
                            }
                        } else {
                            // A child whose target ends in "json" is a nested list and opens as a
                            // flat sub-list instead of a topic.
                            if (targetId != null && targetId.endsWith("json")) {
                                openSubList(targetId, topic.Name);

                                return false;
                            }

                            Topic selectedTopic =
                                    fetchTopic(targetId);

                            if (targetId != null && selectedTopic != null) {
                                String htmlUrl =
                                        selectedTopic.getTopicUrl();
                                String title =
                                        selectedTopic.getTopicTitle();

                                trackTopicView(title, "Unlocked Topic");
                                trackEvent("viewedUnlockedTopics");

                                hideKeyboard();
                                // Topics under the "Notes" and "Voice Notes" groups open in their notes mode
                                navigator.replaceTopicFragment(anchor, htmlUrl, title, targetId, items.get(groupPosition).Name.equals("Notes"), items.get(groupPosition).Name.equals("Voice Notes"));



                                return false;
                            } else if (targetId != null) {
                                if (downloadStatus) {
                                    Toast.makeText(getActivity(),
                                            getActivity().getResources()
                                                    .getString(R.string.msg_download_progress),
                                            Toast.LENGTH_LONG)
                                            .show();
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        }
                        logPurchaseOpened();
                        trackTopicView(topic.Name, "Locked Topic");
                        trackEvent("viewedLockedTopics");
                        showPurchaseScreen();

                        return false;
                    }
                });

        // Runs last so the views, listeners, currentList and flags are all ready before the first
        // load.
        reloadLists();

        return binding.getRoot();
    }

    /**
     * menu.clear() prevents duplicate items when the menu is built again, and both action icons
     * are tinted to the toolbar's gray.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isAdded()) {
            // Inflate the menu; this adds items to the action bar if it is present.
            menu.clear();
            inflater.inflate(R.menu.hierarchicallist_toolbar_menu, menu);
            MenuItem selectIndexMenuItem = menu.findItem(R.id.action_index_selection);
            MenuItem searchItem = menu.findItem(R.id.hierarchical_list_action_search);

            DeviceUtils.tintMenuIcon(context, selectIndexMenuItem, R.color.Gray50);
            DeviceUtils.tintMenuIcon(context, searchItem, R.color.Gray50);

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Finds the list by display name with a counter that starts at -1 and increments before each
     * check, so a match at the first position gives 0. For example, names [A, B, C] and "B" give
     * 1. With no match the loop ends on the last position, which is then chosen. The position is
     * saved and the list reloaded.
     */
    public void selectIndex(String selectedIndex){
        int index = -1;
        for (HierarchicalList hList : lists) {
            index++;
            if (selectedIndex.equals(hList.getDisplayName())) {
                break;
            }
        }
        currentList = lists.get(index);
        AppPreferences.setSelectedIndexPosition(index);
        reloadLists();
    }

    /**
     * Request code 5 carries the display name chosen in SelectIndexActivity. Request code 2 with
     * "view_sample_topics" true refetches the lists, switches to the one whose file name is
     * "toc.json" (ignoring case) and reloads with the first group set to expand. If no such file
     * exists, currentList is unchanged.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 5) {
            if (data != null) {
                String selectedIndex =
                        data.getStringExtra("selected_index");

                selectIndex(selectedIndex);
            }
        }

        if (requestCode == 2) {
            if (data != null) {
                boolean sampleItemFound =
                        data.getBooleanExtra("view_sample_topics", false);
                expandFirstGroup = sampleItemFound;
                if (sampleItemFound) {
                    String productId = AppPreferences.getProductId();
                    String productKey = getResources().getString(R.string.product_key_name);

                    try {

                        Boolean hasAnyEntitlement =
                                CommonData.getInstance(getActivity())
                                        .hasAnyEntitlement();
                        String key =
                                hasAnyEntitlement
                                        ? productKey + "." + AppPreferences.getCurrentEdition()
                                        : productKey
                                        + "."
                                        + BaseActivity.title.getSample();
                        lists =
                                host.getRepository()
                                        .getHierarchicalLists(productId, key, hasAnyEntitlement);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int index = -1;
                    for (HierarchicalList hList : lists) {
                        index++;
                        if (hList.getFileName() != null
                                && hList.getFileName().equalsIgnoreCase("toc.json")) {

                            currentList = lists.get(index);
                            AppPreferences.setSelectedIndexPosition(index);
                            break;
                        }
                    }
                    reloadLists();
                }
            }
        }
    }
    /**
     * Home hides the topic list and the search bar. The search action toggles the bar, restoring
     * the full list when it closes. Index selection clears any search, reloads the full list and
     * opens SelectIndexActivity through the fragment's own startActivityForResult, so its code-5
     * result comes back to this fragment.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            navigator.hideTopicList();
            hideSearch();
            return true;
        }
        if (id == R.id.hierarchical_list_action_search) {

            if (searchLayout.isShown()) {
                hideSearch();
                loadList("");
            } else {
                showSearch();
                showKeyboard();
            }
            return true;
        }

        if (id == R.id.action_index_selection) {
            hideSearch();
            loadList("");
            // putParcelableArrayListExtra needs an ArrayList, so the cast only succeeds when the
            // repository returned one.
            ArrayList<HierarchicalList> indexList = (ArrayList<HierarchicalList>) lists;
            Intent intent =
                    new Intent(
                            getActivity(), SelectIndexActivity.class);
            intent.putParcelableArrayListExtra("index_list", indexList);
            startActivityForResult(
                    intent,
                    5);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing before the first popup has been created. It also runs as each popup's dismiss
     * listener, so closing the popup by any route hides the dim overlay and clears the flag.
     */
    public void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            dimOverlay.setVisibility(View.INVISIBLE);
            popupShowing = false;
        }
    }

}
