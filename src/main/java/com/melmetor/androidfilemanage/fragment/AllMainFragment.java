/*
 * Overrides only list, with a recursive walk that returns files alone, so this page has no folder
 * rows and a tap only checks or unchecks a file.
 */
package com.melmetor.androidfilemanage.fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every file on the device's storage in one list (hidden folders and more than six levels deep left out), newest
 * first; chosen like LocalMainFragment.
 */
public class AllMainFragment extends LocalMainFragment {

    @Override
    protected List<File> list(File folder) {
        List<File> found = new ArrayList<>();
        collect(folder, 0, found);
        Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return found;
    }

    private void collect(File folder, int depth, List<File> found) {
        File[] all = folder.listFiles();
        // Depth counts folders below the start: root/a/b/c/d/e/f/x is kept at depth 6, but a
        // folder at depth 7 returns nothing.
        if (all == null || depth > 6) return;
        for (File f : all) {
            if (f.isHidden()) continue;
            if (f.isDirectory()) collect(f, depth + 1, found); else found.add(f);
        }
    }
}
