/*
 * Checks TopicRepository's entitlement and list-search rules against the sample book copied
 * straight into the app's books folder, with no download involved. Before each test,
 * unpackSampleBook copies title.json and the whole sample folder from the project's stubs into the
 * files directory, then builds a fresh repository over it. The locking test walks one user from no
 * purchase, to a saved receipt, to a saved response code 0, and checks topic T004 and the Liver
 * Disease item at each step. search runs loadHierarchicalList with an anonymous Parser and joins
 * it, so results are read only after the parser has finished or timed out.
 */
package com.telbeza.lonestar.content;

import static com.telbeza.lonestar.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telbeza.lonestar.datasource.parsing.ParseResult;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Item;
import com.telbeza.lonestar.repository.models.Parser;
import com.telbeza.lonestar.utils.AppPreferences;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The repository's rules on the sample book as it unpacks (the files the stand-in server zips). */
@RunWith(RobolectricTestRunner.class)
public class TopicRepositoryTest {

    private static final String SAMPLE = "PCGASTRO.sample2024";
    private TopicRepository repository;

    @Before
    public void unpackSampleBook() throws IOException {
        // basedir is a system property that must hold the project root; if it is unset, Paths.get
        // receives null and throws.
        Path content = Paths.get(System.getProperty("basedir"), "stubs/www/content");
        Path books = new File(app().getFilesDir(), "books").toPath();
        // Creates the books folder first, because Files.copy does not create missing parent
        // directories.
        Files.createDirectories(books);
        // Files.copy without options fails if the target already exists, so this needs a fresh
        // files directory for each test.
        Files.copy(content.resolve("title.json"), books.resolve("title.json"));
        // Files.walk lists a directory before its entries, so each folder is copied as an empty
        // directory before any file inside it; the try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(content.resolve(SAMPLE))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The relative path keeps the sample folder name, so content/PCGASTRO.sample2024/x
                // lands at books/PCGASTRO.sample2024/x.
                Files.copy(file, books.resolve(content.relativize(file).toString()));
            }
        }
        repository = new TopicRepository(app());
    }

    @Test
    public void lockedTopicsAndItemsOpenOnlyForAnActivatedPurchase() {
        String user = AppPreferences.getUserId();
        // With no purchase, both entries of the edition array are null.
        assertEquals("unentitled: no edition, so the sample key", "[null, null]",
                Arrays.toString(repository.getEntitledEditions(null)));
        // The last argument of getTopic is the purchased flag: before any purchase, T004 asked for
        // as purchased content gives null, while T001 below opens as sample content.
        assertNull(repository.getTopic(null, SAMPLE, "T004", true));
        assertEquals("true", liverItem(true).Locked);
        assertEquals("Overview", repository.getTopic(null, SAMPLE, "T001", false).getTopicTitle());

        repository.savePurchase(user, "receipt-1", "com.telbeza.pcgastro.ed2024");
        // A saved receipt on its own does not unlock anything; the response saved next is also
        // needed.
        assertNull("receipt not yet checked", repository.getTopic(null, SAMPLE, "T004", true));

        repository.savePurchaseResponse(user, "{\"ResponseCode\":\"0\"}");
        // After response code 0, the first entitled edition becomes ed2024, the edition named in
        // the saved product.
        assertEquals("ed2024", repository.getEntitledEditions(null)[0]);
        assertEquals("file://" + new File(app().getFilesDir(), "books/" + SAMPLE + "/content/HTML/topics/liver.html"),
                repository.getTopic(null, SAMPLE, "T004", true).getTopicUrl());
        assertEquals("false", liverItem(true).Locked);
        // Even once entitled, asking for T004 with purchased false gives null, and the Liver
        // Disease item shows locked again in the unpurchased list.
        assertNull("sample content asked for", repository.getTopic(null, SAMPLE, "T004", false));
        assertEquals("true", liverItem(false).Locked);
    }

    @Test
    public void listSearchKeepsMatchesAndTheGroupsAroundThem() throws InterruptedException {
        // Fetched with purchased false; the three top-level lists come in a fixed order, so
        // contents and mainIndex are taken by position.
        List<HierarchicalList> lists = repository.getHierarchicalLists(null, SAMPLE, false);
        assertEquals("[Contents, Main Index, Favorites & Notes]", names(lists));
        HierarchicalList contents = lists.get(0);
        HierarchicalList mainIndex = lists.get(1);

        // An empty query keeps every entry, each group printed with its nested items in brackets
        // by names.
        assertEquals("[Getting Started [Overview, Dyspepsia, Symptom Diary], Procedures and Conditions [Endoscopy, Liver Disease]]",
                names(search(contents, "", false)));
        // COLON matching Colonoscopy shows that matching ignores case; endo keeps its group,
        // Procedures and Conditions, with only the matching child Endoscopy; a query that matches
        // nothing gives an empty list.
        assertEquals("[Colonoscopy]", names(search(mainIndex, "COLON", false)));
        assertEquals("[Procedures and Conditions [Endoscopy]]", names(search(contents, "endo", false)));
        assertEquals("[]", names(search(mainIndex, "appendix", false)));
    }

    private Item liverItem(boolean purchased) {
        List<HierarchicalList> lists = repository.getHierarchicalLists(null, SAMPLE, purchased);
        // Returns the first item that the query "liver" finds in the Main Index, the second list;
        // if none is found, an AssertionError is thrown.
        for (Item item : search(lists.get(1), "liver", purchased)) {
            return item;
        }
        throw new AssertionError("no Liver Disease item");
    }

    // Loads the list with the query as the list screen does, and waits for the parser's result.
    private List<Item> search(HierarchicalList list, String query, boolean purchased) {
        final List<Item> found = new ArrayList<>();
        // Partial results are ignored; only the complete result fills found.
        Parser parser = new Parser() {
            @Override
            public void onPartialComplete(Parser parser, ParseResult result) {}

            @Override
            public void onComplete(Parser parser, ParseResult result) {
                found.addAll(result.items);
            }
        };
        repository.loadHierarchicalList(null, SAMPLE, list, purchased, query, parser);
        try {
            // join(5000) waits at most five seconds; after a timeout, the method returns whatever
            // found holds, possibly nothing.
            parser.join(5000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return found;
    }

    /**
     * Prints lists by display name and items by Name, recursing into an item's child items in
     * brackets; a group holding two leaves gives "Group [A, B]".
     */
    private static String names(List<?> entries) {
        List<String> names = new ArrayList<>();
        for (Object entry : entries) {
            if (entry instanceof HierarchicalList) {
                names.add(((HierarchicalList) entry).getDisplayName());
            } else {
                Item item = (Item) entry;
                names.add(item.items.isEmpty() ? item.Name : item.Name + " " + names(item.items));
            }
        }
        return names.toString();
    }
}
