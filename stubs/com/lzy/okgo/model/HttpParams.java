// Stand-in for OkGo 3.x (com.lzy.okgo), which is not served.
package com.lzy.okgo.model;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/** Request parameters in the order they were first put; putting a name again replaces its value. */
public class HttpParams {
    public final LinkedHashMap<String, List<String>> urlParamsMap = new LinkedHashMap<>();
    /**
     * One File per name here, whereas OkGo keeps a list of FileWrapper under each name.
     */
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    /** A null value is left out. */
    public void put(String key, String value) {
        if (value != null) urlParamsMap.put(key, new ArrayList<>(Collections.singletonList(value)));
    }

    public void put(String key, File file) {
        if (file != null) fileParamsMap.put(key, file);
    }
}
