package com.rentalio.download.controller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Unpacking the packages the download manager fetched. */
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An IOException is what the worker reports as UNZIP_ERROR before it goes on to the next book. */
    @Test(expected = IOException.class)
    public void anErrorPageSavedAsTheTarPackageIsAnUnpackingError() throws Exception {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>Service unavailable</title></head><body>");
        while (page.length() < 1024)
            page.append("<p>The server is busy. Please try again later.</p>");
        page.append("</body></html>");
        File archive = tmp.newFile("104.tar");
        try (FileOutputStream out = new FileOutputStream(archive)) {
            out.write(page.toString().getBytes(StandardCharsets.UTF_8));
        }
        DownloadManager.untar(archive, tmp.newFolder("104"));
    }
}
