package com.pelterix.assistantforandroid;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Makes /mnt/sdcard, standing for the device's storage under the Files page's root /mnt/, with a
 * folder "Music" holding song.mp3 and a file notes.txt, and removes what it made afterwards.
 */
public class SdCard extends ExternalResource {
    final File dir = new File("/mnt/sdcard");
    private boolean made;
    private List<String> had;

    @Override
    protected void before() throws IOException {
        made = dir.mkdirs();
        had = Arrays.asList(dir.list());
        FileUtils.writeStringToFile(new File(dir, "Music/song.mp3"), "la la", "UTF-8");
        FileUtils.writeStringToFile(new File(dir, "notes.txt"), "hello notes", "UTF-8");
    }

    @Override
    protected void after() {
        for (File f : made ? new File[]{dir} : dir.listFiles()) {
            if (!had.contains(f.getName())) FileUtils.deleteQuietly(f);
        }
    }
}
