package com.telbeza.lonestar.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.repository.models.Catalog;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.InAppProduct;
import com.telbeza.lonestar.repository.models.Item;
import com.telbeza.lonestar.repository.models.Parser;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.repository.models.Topic;
import com.telbeza.lonestar.storage.files.BookStorage;
import com.telbeza.lonestar.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The downloaded book and the title manifest, read from BookStorage's directory, and the
 * purchase records. Files are read on every call, so a finished download shows at once.
 * <p>
 * The book key (bookId) is "&lt;product key&gt;.&lt;edition&gt;" and names the folder the book
 * unpacked to: indices.json (the index lists), the list files, topics.json (target id to url,
 * title, hidden id, locked), content/*.html and cover.png. The first argument of the book methods
 * (product or user id) is not needed: the key says which book.
 * <p>
 * Entitlement comes only from the records: a user is entitled when their last receipt check was
 * answered with ResponseCode "0" (ReceiptApiResponse's JSON). Locked topics and items open only
 * for an entitled user whose caller also asks for the purchased content.
 */
public class TopicRepository {

    private static final String FAVORITES_LIST = "Favorites & Notes";

    private final Context context;
    private final Gson gson = new Gson();

    public TopicRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    // ---- title manifest ----

    /**
     * Returns null when the manifest is not downloaded yet or is for another product.
     */
    public Title getTitle(String productKeyName) {
        JsonObject manifest = readJson(new File(BookStorage.getBookDirectory(context), "title.json"), JsonObject.class);
        Title title = manifest != null ? gson.fromJson(manifest, Title.class) : null;
        return title != null && productKeyName.equals(title.getProductKey()) ? title : null;
    }

    public List<Title> getTitles() {
        List<Title> titles = new ArrayList<>();
        Title title = getTitle(context.getString(R.string.product_key_name));
        if (title != null) {
            titles.add(title);
        }
        return titles;
    }

    public Catalog getCatalog() {
        JsonObject manifest = readJson(new File(BookStorage.getBookDirectory(context), "title.json"), JsonObject.class);
        return manifest != null ? gson.fromJson(manifest.get("catalog"), Catalog.class) : null;
    }

    // ---- book ----

    /**
     * The book's index lists in indices.json order, then the app's own "Favorites & Notes" list
     * (filled by FavoritesNotesStore, not from a file). Empty when the book is not unpacked.
     */
    public List<HierarchicalList> getHierarchicalLists(String productId, String bookId, Boolean purchased) {
        ArrayList<HierarchicalList> lists = new ArrayList<>();
        HierarchicalList[] indices = readJson(new File(bookFolder(bookId), "indices.json"), HierarchicalList[].class);
        if (indices != null) {
            for (HierarchicalList list : indices) {
                lists.add(list);
            }
            HierarchicalList favorites = new HierarchicalList();
            favorites.setDisplayName(FAVORITES_LIST);
            favorites.setType("hierarchical");
            lists.add(favorites);
        }
        return lists;
    }

    /**
     * Reads the list's file (an index or a sub-list) and starts the parser on its items with the
     * query; the parser delivers the filtered items. Returns the same list object.
     */
    public HierarchicalList loadHierarchicalList(String productId, String bookId, HierarchicalList list,
                                                 Boolean purchased, String query, Parser parser) {
        List<Item> items = list.getFileName() == null ? null : readJson(new File(bookFolder(bookId), list.getFileName()),
                new TypeToken<List<Item>>() {}.getType());
        if (items == null) {
            items = new ArrayList<>();
        }
        if (list.getType() == null) {
            list.setType("flat");
        }
        if (isEntitled(purchased)) {
            unlock(items);
        }
        parser.parse(items, query);
        return list;
    }

    /**
     * Returns null when the topic is unknown, or locked and the user is not entitled.
     */
    public Topic getTopic(String productId, String bookId, String targetId, Boolean purchased) {
        Map<String, TopicEntry> topics = readTopics(bookId);
        TopicEntry entry = topics != null && targetId != null ? topics.get(targetId) : null;
        return toTopic(bookId, targetId, entry, purchased);
    }

    public Topic getTopicByTargetId(String userId, String bookId, String targetId, Boolean purchased) {
        return getTopic(userId, bookId, targetId, purchased);
    }

    /**
     * Finds the topic whose url ends with the path, for example "/overview.html".
     */
    public Topic getTopicByUrl(String userId, String bookId, String path, Boolean purchased) {
        Map<String, TopicEntry> topics = readTopics(bookId);
        if (topics != null && path != null && !path.isEmpty()) {
            for (Map.Entry<String, TopicEntry> topic : topics.entrySet()) {
                if (topic.getValue().url.endsWith(path)) {
                    return toTopic(bookId, topic.getKey(), topic.getValue(), purchased);
                }
            }
        }
        return null;
    }

    /**
     * Finds the topic with this title (notes are named after it).
     */
    public Topic getTopicByTitle(String productId, String bookId, String title, Boolean purchased) {
        Map<String, TopicEntry> topics = readTopics(bookId);
        if (topics != null && title != null) {
            for (Map.Entry<String, TopicEntry> topic : topics.entrySet()) {
                if (title.equals(topic.getValue().title)) {
                    return toTopic(bookId, topic.getKey(), topic.getValue(), purchased);
                }
            }
        }
        return null;
    }

    public Bitmap getCoverImage(String productId, String bookId, Boolean purchased) {
        File cover = new File(bookFolder(bookId), "cover.png");
        return cover.exists() ? BitmapFactory.decodeFile(cover.getPath()) : null;
    }

    public Bitmap loadLogo(String userId, String bookId, Boolean purchased) {
        return getCoverImage(userId, bookId, purchased);
    }

    // ---- purchase and activation records ----

    public void savePurchase(String userId, String receiptData, String productId) {
        JSONArray purchases = getPurchases(userId);
        try {
            purchases.put(new JSONObject().put("productId", productId).put("receipt", receiptData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        records().edit().putString("purchases." + userId, purchases.toString()).apply();
    }

    /**
     * The receipt of the user's last purchase, or null.
     */
    public String getPurchaseToken(String userId) {
        JSONArray purchases = getPurchases(userId);
        return purchases.length() > 0 ? purchases.optJSONObject(purchases.length() - 1).optString("receipt", null) : null;
    }

    /**
     * Keeps the answer of the last receipt check for the user.
     */
    public void savePurchaseResponse(String userId, String json) {
        records().edit().putString("response." + userId, json).apply();
    }

    public boolean isActivated(String userId) {
        String response = records().getString("response." + userId, null);
        try {
            return response != null && new JSONObject(response).optString("ResponseCode").equals("0")
                    && getPurchases(userId).length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * {product id, product key} of the user's last purchase when activated, else {null, null}.
     */
    public String[] getActivatedProduct(String userId) {
        return isActivated(userId) ? getPurchasedProduct(userId) : new String[]{null, null};
    }

    /**
     * {product id, product key} of the user's last purchase, else {null, null}.
     */
    public String[] getPurchasedProduct(String userId) {
        JSONArray purchases = getPurchases(userId);
        if (purchases.length() == 0) {
            return new String[]{null, null};
        }
        String productId = purchases.optJSONObject(purchases.length() - 1).optString("productId", null);
        return new String[]{productId, context.getString(R.string.product_key_name)};
    }

    /**
     * Drops the user's receipt check, which ends the activation; the receipts stay.
     */
    public void deactivateUser(String userId) {
        records().edit().remove("response." + userId).apply();
    }

    /**
     * Moves the receipts and the receipt check of one user to another, when there is something
     * to move.
     */
    public void transferUser(String fromId, String toId, Boolean hasEntitlement) {
        if (!Boolean.TRUE.equals(hasEntitlement) || fromId == null || fromId.equals(toId)) {
            return;
        }
        JSONArray purchases = getPurchases(toId);
        JSONArray moved = getPurchases(fromId);
        for (int i = 0; i < moved.length(); i++) {
            purchases.put(moved.opt(i));
        }
        SharedPreferences.Editor editor = records().edit()
                .putString("purchases." + toId, purchases.toString())
                .remove("purchases." + fromId)
                .remove("response." + fromId);
        String response = records().getString("response." + fromId, null);
        if (response != null) {
            editor.putString("response." + toId, response);
        }
        editor.apply();
    }

    /**
     * Whether the current user is activated (the product id is not needed).
     */
    public boolean isProductPurchased(String productId) {
        return isActivated(AppPreferences.getUserId());
    }

    /**
     * {primary, secondary}: the editions whose in-app products the activated user bought, most
     * recent first; the current edition when none matches.
     */
    public String[] getEntitledEditions(String productId) {
        Title title = getTitle(context.getString(R.string.product_key_name));
        List<String> products = getPurchasedProducts(productId);
        List<String> editions = new ArrayList<>();
        for (int i = products.size() - 1; i >= 0 && title != null; i--) {
            for (Edition edition : title.getEditions()) {
                if (edition.getInAppProducts() != null && !editions.contains(edition.getEditionId())) {
                    for (InAppProduct product : edition.getInAppProducts()) {
                        if (products.get(i).equals(product.getProductId())) {
                            editions.add(edition.getEditionId());
                            break;
                        }
                    }
                }
            }
        }
        if (editions.isEmpty() && title != null && !products.isEmpty()) {
            editions.add(title.getCurrentEdition());
        }
        return new String[]{editions.size() > 0 ? editions.get(0) : null, editions.size() > 1 ? editions.get(1) : null};
    }

    /**
     * The product ids the activated current user bought; empty otherwise.
     */
    public List<String> getPurchasedProducts(String productId) {
        List<String> products = new ArrayList<>();
        String userId = AppPreferences.getUserId();
        if (isActivated(userId)) {
            JSONArray purchases = getPurchases(userId);
            for (int i = 0; i < purchases.length(); i++) {
                products.add(purchases.optJSONObject(i).optString("productId"));
            }
        }
        return products;
    }

    /**
     * Whether the current user has any receipt, checked or not.
     */
    public boolean hasPurchases() {
        return getPurchases(AppPreferences.getUserId()).length() > 0;
    }

    // ---- helpers ----

    /** One topics.json entry. */
    private static class TopicEntry {
        String url;
        String title;
        String hiddenId;
        boolean locked;
    }

    private File bookFolder(String bookId) {
        return new File(BookStorage.getBookDirectory(context), bookId);
    }

    private boolean isEntitled(Boolean purchased) {
        return Boolean.TRUE.equals(purchased) && isActivated(AppPreferences.getUserId());
    }

    private Topic toTopic(String bookId, String targetId, TopicEntry entry, Boolean purchased) {
        if (entry == null || (entry.locked && !isEntitled(purchased))) {
            return null;
        }
        String url = "file://" + bookFolder(bookId).getAbsolutePath() + File.separator + entry.url;
        return new Topic(targetId, url, entry.title, entry.hiddenId);
    }

    private Map<String, TopicEntry> readTopics(String bookId) {
        return readJson(new File(bookFolder(bookId), "topics.json"),
                new TypeToken<Map<String, TopicEntry>>() {}.getType());
    }

    private void unlock(List<Item> items) {
        for (Item item : items) {
            item.Locked = "false";
            if (item.items != null) {
                unlock(item.items);
            }
        }
    }

    private SharedPreferences records() {
        return context.getSharedPreferences("topic_repository", Context.MODE_PRIVATE);
    }

    private JSONArray getPurchases(String userId) {
        try {
            return new JSONArray(records().getString("purchases." + userId, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    // Null when the file is missing or unreadable.
    private <T> T readJson(File file, Type type) {
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return gson.fromJson(reader, type);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
