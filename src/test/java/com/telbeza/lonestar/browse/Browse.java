package com.telbeza.lonestar.browse;

import static com.telbeza.lonestar.AppTestSupport.app;
import static com.telbeza.lonestar.AppTestSupport.pass;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.telbeza.Lonestar.pcgastro.R;
import com.telbeza.lonestar.AppTestSupport;
import com.telbeza.lonestar.activities.BaseActivity;
import com.telbeza.lonestar.activities.SplitscreenActivity;
import com.telbeza.lonestar.content.TopicRepository;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The browse screens as the tests reach them: from the home screen, or on a book the test unpacks. */
final class Browse {

    private Browse() {}

    /** Home with the downloaded sample book; taps the home screen's index row and opens the split screen. */
    static SplitscreenActivity fromHome(int row) {
        RecyclerView indices = AppTestSupport.openHomeWithBook().findViewById(R.id.index_list);
        indices.getChildAt(row).performClick();
        return shownWithTopic(AppTestSupport.waitFor(SplitscreenActivity.class, 3000));
    }

    /** The sample book unpacked where the download leaves it and its title loaded, as the home screen does. */
    static File installBook() throws IOException {
        File books = new File(app().getFilesDir(), "books");
        File src = new File(System.getProperty("basedir"), "stubs/www/content");
        for (File f : Files.walk(src.toPath()).map(Path::toFile).toArray(File[]::new)) {
            File to = new File(books, src.toURI().relativize(f.toURI()).getPath());
            if (f.isDirectory()) to.mkdirs(); else Files.copy(f.toPath(), to.toPath());
        }
        BaseActivity.title = new TopicRepository(app()).getTitle("PCGASTRO");
        return new File(books, "PCGASTRO.sample2024");
    }

    static ActivityController<SplitscreenActivity> controller;

    /** The split screen on one index list of the unpacked book. */
    static SplitscreenActivity open(String displayName, String fileName, String type) {
        HierarchicalList list = new HierarchicalList();
        list.setDisplayName(displayName);
        list.setFileName(fileName);
        list.setType(type);
        Intent intent = new Intent(app(), SplitscreenActivity.class).putExtra("HIERARCHICAL_LIST", list);
        controller = Robolectric.buildActivity(SplitscreenActivity.class, intent).setup();
        return shownWithTopic(controller.get());
    }

    /** The sample book's table of contents on the unpacked book. */
    static SplitscreenActivity openContents() throws IOException {
        installBook();
        return open("Contents", "toc.json", "hierarchical");
    }

    /** Waits until the list has loaded and opened its first topic. */
    private static SplitscreenActivity shownWithTopic(SplitscreenActivity split) {
        until(() -> split.getSupportFragmentManager().findFragmentById(R.id.topicviewer_fragment) != null);
        pass(500);
        return split;
    }

    /** Lets time pass until the condition holds (the app's worker threads are real threads), at most 10 s. */
    static void until(BooleanSupplier done) {
        for (int t = 0; t < 100 && !done.getAsBoolean(); t++) pass(100);
    }

    static ExpandableListView list(SplitscreenActivity split) {
        return split.findViewById(R.id.topic_list);
    }

    /** The rows the list shows, groups and expanded children, top to bottom. */
    static List<String> rows(SplitscreenActivity split) {
        ExpandableListView list = list(split);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        }
        return rows;
    }

    /** Taps the row with this text. */
    static void tap(SplitscreenActivity split, String text) {
        int i = rows(split).indexOf(text);
        if (i < 0) throw new AssertionError(text + " not in " + rows(split));
        list(split).performItemClick(null, i, i);
        pass(1000);
    }

    /** A view of the topic viewer's page. */
    static <T extends View> T page(SplitscreenActivity split, int id) {
        return split.getSupportFragmentManager().findFragmentById(R.id.topicviewer_fragment).requireView().findViewById(id);
    }

    static void click(SplitscreenActivity split, int id) {
        Browse.<View>page(split, id).performClick();
        pass(200);
    }

    static WebView viewer(SplitscreenActivity split) {
        return page(split, R.id.web_view);
    }

    /** The url the topic viewer loaded, after the book folder ("content/HTML/topics/overview.html"). */
    static String shown(SplitscreenActivity split) {
        String url = shadowOf(viewer(split)).getLastLoadedUrl();
        return url.substring(url.indexOf("PCGASTRO.sample2024/") + 20);
    }

    /** The navigation (up) button of a pane's toolbar: 0 the list, 1 the topic viewer. */
    static View navButton(SplitscreenActivity split, int pane) {
        int id = pane == 0 ? R.id.topiclist_fragment : R.id.topicviewer_fragment;
        ViewGroup bar = split.getSupportFragmentManager().findFragmentById(id).requireView().findViewById(R.id.toolbar_layout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) return bar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    /**
     * Taps the shown page's link whose href starts with the prefix, as the viewer's engine hands it to
     * its client (a relative href resolved against the page); the engine loads it when the client
     * lets it. True when the client kept the link.
     */
    static boolean tapLink(SplitscreenActivity split, String prefix) throws IOException {
        WebView web = viewer(split);
        URI page = URI.create(shadowOf(web).getLastLoadedUrl());
        Matcher href = Pattern.compile("href=\"(" + Pattern.quote(prefix) + "[^\"]*)").matcher(new String(Files.readAllBytes(Paths.get(page.getPath()))));
        if (!href.find()) throw new AssertionError(prefix + " not on " + page);
        String url = href.group(1).contains(":") ? href.group(1) : "file://" + page.resolve(href.group(1)).getPath();
        boolean kept = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        if (!kept) web.loadUrl(url);
        pass(300);
        return kept;
    }

    /** The viewer's engine finishing the page it loaded. */
    static void pageFinished(SplitscreenActivity split) {
        WebView web = viewer(split);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        pass(200);
    }
}
