/*
 * Lists the user's favourites, text notes or audio notes, switched by a bottom navigation bar, and
 * opens the linked topic when a row is tapped. onCreateView casts the host activity to
 * TopicRepositoryProvider and sets the toolbar as the action bar, with an up button that pops the
 * back stack. It then shows the favourites and attaches the navigation listener. showSection
 * reloads all three lists from FavoritesNotesStore, binds the chosen one to a new ItemAdapter and
 * toggles an empty-state block. A tap resolves the topic through findTopic, logs analytics and
 * replaces the fragment container with a TopicFragment whose mode flags match the tab.
 */
package com.telbeza.lonestar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.adapters.ItemAdapter;
import com.telbeza.lonestar.analytics.AnalyticsManager;
import com.telbeza.lonestar.analytics.AnalyticsPayload;
import com.telbeza.lonestar.binding.NotesListBinding;
import com.telbeza.lonestar.content.TopicRepository;
import com.telbeza.lonestar.data.CommonData;
import com.telbeza.lonestar.repository.models.Item;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.utils.AppPreferences;
import com.telbeza.lonestar.utils.FavoritesNotesStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotesListFragment extends BaseFragment {
    private NotesListBinding binding;
    private Context context;
    /**
     * Set in onCreateView from getActivity(). showSection and findTopic both read it, so neither
     * may run before onCreateView.
     */
    private TopicRepositoryProvider host;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, onOptionsItemSelected does not receive the up item from the toolbar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        // onCreateView sets binding before onResume runs. Each resume reloads the selected tab
        // from the store, and an id that matches none of the three tabs reloads nothing.
        int navigationItem = binding.bottomNavigation.getSelectedItemId();
        if (navigationItem == R.id.navigation_favourites)
            showSection("Favourites");
        else if (navigationItem == R.id.navigation_audio_notes)
            showSection("AudioNotes");
        else if (navigationItem == R.id.navigation_notes)
            showSection("Notes");

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = NotesListBinding.inflate(inflater, container, false);
        final View rootView = binding.getRoot();
        context = getActivity().getApplicationContext();
        // Throws ClassCastException unless the object returned by getActivity() implements
        // TopicRepositoryProvider.
        host = (TopicRepositoryProvider) getActivity();
        setupToolbar();
        // This runs before the navigation listener is attached. onResume then calls showSection
        // again for the selected tab, so the first display loads the lists twice.
        showSection("Favourites");
        setupBottomNavigation();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow pops the parent manager's back stack instead of finishing the activity.
            getParentFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar toolbar = binding.toolbarLayout.toolbar;

        // colors for the title
        toolbar.setTitleTextColor(getResources().getColor(R.color.Gray50));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // ActionBar main component
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Title and flags are set only when getSupportActionBar() returns non-null.
        if (actionBar != null) {
            // Setting home-as-up shows the arrow that onOptionsItemSelected handles as
            // android.R.id.home.
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.favourites_notes_label));
        }
    }

    private void setupBottomNavigation() {
        // Returning true marks the tapped item as selected. For an unknown id, false leaves the
        // current selection and list as they are.
        binding.bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.navigation_favourites) {
                    showSection("Favourites");
                    return true;
                } else if (id == R.id.navigation_audio_notes) {
                    showSection("AudioNotes");
                    return true;
                } else if (id == R.id.navigation_notes) {
                    showSection("Notes");
                    return true;
                }
                return false;
            }
        });
    }

    private void showSection(String section) {
        ItemAdapter itemAdapter;
        ArrayList<Item> dataList = null;

        // All three lists are fetched on every call, even though only one is shown. The note lists
        // take host, so host must already be set.
        ArrayList<Item> favList = FavoritesNotesStore.getFavourites(getActivity().getApplicationContext());
        ArrayList<Item> notesList = FavoritesNotesStore.getTextNotes(getActivity().getApplicationContext(), host);
        ArrayList<Item> audioNotesList = FavoritesNotesStore.getAudioNotes(getActivity().getApplicationContext(), host);

        // A section name other than the three cases leaves dataList null, and the second switch
        // then matches nothing, so the current adapter stays.
        switch (section) {
            case "Favourites":
                dataList = favList;
                break;
            case "Notes":
                dataList = notesList;
                break;
            case "AudioNotes":
                dataList = audioNotesList;
                break;
        }

        // The cases differ only in the empty-state texts and the flags given to openTopic.
        // Favourites passes noteMode false and audioNoteMode false, AudioNotes passes false and
        // true, and Notes passes true and false.
        switch (section) {
            case "Favourites":
                //populate the List
                itemAdapter = new ItemAdapter(context, dataList, new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(Item item) {
                        String topicKey = item.TargetId;
                        String anchor = item.Anchor;
                        Topic topic = findTopic(topicKey);

                        // A tap does nothing when the item has no TargetId or the repository has
                        // no matching topic.
                        if (topicKey != null && topic != null) {
                            String pageName = topic.getTopicUrl();
                            String topicTitle = topic.getTopicTitle();

                            logUnlockedTopicView(topicTitle, "Unlocked Topic");
                            openTopic(anchor, pageName, topicTitle, topicKey, false, false);
                        }
                    }
                });

                binding.recyclerView.setAdapter(itemAdapter);
                // Only emptyTitle is checked, but setEmptyStateVisibility hides all four
                // empty-state views together.
                if (dataList.size() > 0) {
                    if (binding.emptyTitle.getVisibility() != View.GONE)
                        setEmptyStateVisibility(View.GONE);
                } else {
                    setEmptyStateVisibility(View.VISIBLE);
                    // The favourites texts come from string resources. The two note tabs set
                    // literal strings instead.
                    binding.emptyTitle.setText(getString(R.string.no_topics_added_to_favourites_text));
                    binding.emptySubtitle.setText(getString(R.string.select_add_to_favourites_text));
                }
                break;
            case "AudioNotes":
                itemAdapter = new ItemAdapter(context, dataList, new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(Item item) {
                        String topicKey = item.TargetId;
                        String anchor = item.Anchor;
                        Topic topic = findTopic(topicKey);

                        if (topicKey != null && topic != null) {
                            String pageName = topic.getTopicUrl();
                            String topicTitle = topic.getTopicTitle();

                            logUnlockedTopicView(topicTitle, "Unlocked Topic");
                            openTopic(anchor, pageName, topicTitle, topicKey, false, true);
                        }
                    }
                });
                binding.recyclerView.setAdapter(itemAdapter);
                if (dataList.size() > 0) {
                    if (binding.emptyTitle.getVisibility() != View.GONE)
                        setEmptyStateVisibility(View.GONE);
                } else {
                    setEmptyStateVisibility(View.VISIBLE);
                    binding.emptyTitle.setText("No Audio Notes added to any Topic.");
                    binding.emptySubtitle.setText("Select “Add Audio Note”");
                }

                break;
            case "Notes":
                itemAdapter = new ItemAdapter(context, dataList, new ItemAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(Item item) {
                        String topicKey = item.TargetId;
                        String anchor = item.Anchor;
                        Topic topic = findTopic(topicKey);

                        if (topicKey != null && topic != null) {
                            String pageName = topic.getTopicUrl();
                            String topicTitle = topic.getTopicTitle();

                            logUnlockedTopicView(topicTitle, "Unlocked Topic");
                            openTopic(anchor, pageName, topicTitle, topicKey, true, false);
                        }
                    }
                });
                binding.recyclerView.setAdapter(itemAdapter);
                if (dataList.size() > 0) {
                    if (binding.emptyTitle.getVisibility() != View.GONE)
                        setEmptyStateVisibility(View.GONE);
                } else {
                    setEmptyStateVisibility(View.VISIBLE);
                    binding.emptyTitle.setText("No Notes added to any Topic.");
                    binding.emptySubtitle.setText("Select “Add Text Note”");
                }

                break;
        }
    }

    /**
     * All four empty-state views always get the same visibility. This dereferences binding, so it
     * must not run after onDestroyView.
     */
    private void setEmptyStateVisibility(int value) {
        binding.emptyTitle.setVisibility(value);
        binding.emptyAction.setVisibility(value);
        binding.emptyIcon.setVisibility(value);
        binding.emptySubtitle.setVisibility(value);
    }

    /**
     * Returns null when host has no repository or the topic is not found. The product key is
     * "<product_key_name>.<id>". The id is the current edition when any entitlement exists,
     * otherwise BaseActivity.title.getSample(). For example, name "P" and id "S" give "P.S".
     */
    public Topic findTopic(String topicKey) {
        Topic topic = null;
        TopicRepository repos = this.host.getRepository();
        String sessionKey = AppPreferences.getProductId();
        String productKeyName = getResources().getString(R.string.product_key_name);

        if (repos != null) {
            // The same entitlement flag picks the edition part of the product key and is also
            // passed on to getTopic.
            Boolean hasAnyEntitlement = CommonData.getInstance(getActivity()).hasAnyEntitlement();
            topic = repos.getTopic(sessionKey, productKeyName + "." + (hasAnyEntitlement ? AppPreferences.getCurrentEdition() : BaseActivity.title.getSample()), topicKey, hasAnyEntitlement);
        }
        return topic;
    }

    private void openTopic(String anchor, String pageName, String topicTitle, String topicKey, boolean noteMode, boolean audioNoteMode) {
        // noteMode or audioNoteMode tells the topic screen which kind of note to show, matching
        // the tab the item came from.
        TopicFragment fragment = TopicFragment.newInstance(pageName, topicTitle, anchor, topicKey, noteMode, audioNoteMode);
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment, TopicFragment.class.getSimpleName());
        // The back-stack entry lets back and up return to this list, where onResume reloads the
        // selected tab.
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here. Anything that touches binding, such as showSection and
        // setEmptyStateVisibility, must not run after onDestroyView.
        binding = null;
    }


    /**
     * Puts the title and type into a JSON payload and sends it as a "Viewed Topic" event.
     */
    private void logViewedTopic(String topicTitle, String topicType) {
        Map<String, String> traits = new HashMap<>();
        traits.put("Topic Name", topicTitle);
        traits.put("Topic Type", topicType);
        JSONObject trait_json = AnalyticsPayload.fromMap(traits);

        AnalyticsManager mixPanelUtil = AnalyticsManager.getInstance(getActivity());
        mixPanelUtil.trackEventProperties("Viewed Topic", trait_json);
    }

    /**
     * Every tab passes "Unlocked Topic" as the type. This logs the view event and then increments
     * the "viewedUnlockedTopics" counter.
     */
    private void logUnlockedTopicView(String topicTitle, String topicType) {
        logViewedTopic(topicTitle, topicType);

        // Increment counter
        AnalyticsManager mixPanelUtil = AnalyticsManager.getInstance(getActivity());
        mixPanelUtil.incrementCounter("viewedUnlockedTopics");
    }
}
