package com.telbeza.lonestar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telbeza.lonestar.storage.files.FileUtils;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The book's pages are addressed by file:// URLs; FileUtils takes those and plain paths alike. */
public class FileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsChecksAndDeletesFileUrlsAndPlainPaths() throws IOException {
        File page = folder.newFile("Ulcer.html");
        Files.writeString(page.toPath(), "<h1>Ulcer – peptic</h1>");
        String url = "file://" + page.getPath();

        assertTrue(FileUtils.exists(url));
        assertEquals("<h1>Ulcer – peptic</h1>", FileUtils.readFile(null, url));
        assertEquals(FileUtils.readFile(null, url), FileUtils.readFile(null, page.getPath()));

        FileUtils.deleteFile(url);
        assertFalse(page.exists());
        // The deletion went through the URL, yet fileExists on the plain path must also see the
        // file gone.
        assertFalse(FileUtils.fileExists(page.getPath()));
        assertThrows(IOException.class, () -> FileUtils.readFile(null, url));
    }
}
