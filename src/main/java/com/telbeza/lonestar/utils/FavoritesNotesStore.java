package com.telbeza.lonestar.utils;

import android.content.Context;

import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.content.TopicRepository;
import com.telbeza.lonestar.data.CommonData;
import com.telbeza.lonestar.fragments.TopicRepositoryProvider;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Item;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.storage.files.BookStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The rows of "Favorites &amp; Notes": the favourite topics DeviceUtils keeps in AppPreferences,
 * and the text ("&lt;title&gt;.txt") and audio ("&lt;title&gt;.m4a") notes in the book's notes
 * folder. A note is named after its topic's title, which the repository resolves to the topic's
 * target id; without a repository or a matching topic the row has no target id and opens nothing.
 */
public class FavoritesNotesStore {

    public static ArrayList<Item> getFavourites(Context context) {
        ArrayList<Item> items = new ArrayList<>();
        for (HistoryItem favourite : DeviceUtils.getFavouriteItems()) {
            items.add(newItem(favourite.getTitle(), favourite.getTargetId(), favourite.getAnchor()));
        }
        return items;
    }

    public static ArrayList<Item> getTextNotes(Context context, TopicRepositoryProvider host) {
        return getNotes(context, host, ".txt");
    }

    public static ArrayList<Item> getAudioNotes(Context context, TopicRepositoryProvider host) {
        return getNotes(context, host, ".m4a");
    }

    /**
     * Replaces the list's items with the groups Favorites, Notes and Voice Notes, each holding the
     * rows whose name contains the query (any case). Empty groups are left out.
     */
    public static void loadFavorites(Context context, TopicRepositoryProvider host, HierarchicalList target, String query) {
        List<Item> groups = new ArrayList<>();
        addGroup(groups, "Favorites", getFavourites(context), query);
        addGroup(groups, "Notes", getTextNotes(context, host), query);
        addGroup(groups, "Voice Notes", getAudioNotes(context, host), query);
        target.setItems(groups);
    }

    private static void addGroup(List<Item> groups, String name, ArrayList<Item> rows, String query) {
        Item group = newItem(name, null, null);
        String filter = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (Item row : rows) {
            if (row.Name.toLowerCase(Locale.ROOT).contains(filter)) {
                group.items.add(row);
            }
        }
        if (!group.items.isEmpty()) {
            groups.add(group);
        }
    }

    private static ArrayList<Item> getNotes(Context context, TopicRepositoryProvider host, String extension) {
        ArrayList<Item> items = new ArrayList<>();
        File[] files = new File(BookStorage.getNotesDirectory(context, context.getString(R.string.productUUID))).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (file.isFile() && name.endsWith(extension)) {
                    String title = name.substring(0, name.length() - extension.length());
                    Topic topic = findTopic(context, host, title);
                    items.add(newItem(title, topic != null ? topic.getTargetId() : null, null));
                }
            }
        }
        return items;
    }

    /**
     * The book key is built as NotesListFragment.findTopic builds it.
     */
    private static Topic findTopic(Context context, TopicRepositoryProvider host, String title) {
        TopicRepository repository = host != null ? host.getRepository() : null;
        if (repository == null || BaseActivity.title == null) {
            return null;
        }
        Boolean hasAnyEntitlement = CommonData.getInstance(context).hasAnyEntitlement();
        String key = context.getString(R.string.product_key_name) + "." + (hasAnyEntitlement ? AppPreferences.getCurrentEdition() : BaseActivity.title.getSample());
        return repository.getTopicByTitle(AppPreferences.getProductId(), key, title, hasAnyEntitlement);
    }

    private static Item newItem(String name, String targetId, String anchor) {
        Item item = new Item();
        item.Name = name;
        item.TargetId = targetId;
        item.Anchor = anchor;
        return item;
    }
}
