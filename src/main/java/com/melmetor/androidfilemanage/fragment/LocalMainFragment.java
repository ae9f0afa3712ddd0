/*
 * Shows one folder of external storage at a time and records file choices in FileDaoUtil. load
 * handles every change of folder: it sets dir at once, lists the folder on a new thread through
 * the overridable list, and posts the result to the UI thread, which is the only place files is
 * written. Each row reads its check mark from the table when it is bound, so any reload redraws
 * the current selection.
 */
package com.melmetor.androidfilemanage.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melmetor.androidfilemanage.bean.FileDaoUtil;
import com.melmetor.androidfilemanage.utils.FileUtil;
import com.melmetor.androidfilemanage.view.CheckBox;
import com.melmetor.wanchang.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the device's storage folder by folder. Tapping a file checks or unchecks it in FileDaoUtil and makes the
 * picker's result RESULT_OK; tapping the path line goes up a folder.
 */
public class LocalMainFragment extends Fragment {
    /**
     * root is the top of the browse: going up stops here, and only here is the path shown without
     * the leading marker.
     */
    protected final File root = Environment.getExternalStorageDirectory();
    private File dir = root;
    private final List<File> files = new ArrayList<>();
    private TextView tvPath;
    private BaseAdapter adapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        tvPath = view.findViewById(R.id.tv_path);
        // At root the tap does nothing, so getParentFile is never followed above the storage root.
        tvPath.setOnClickListener(v -> {
            if (!dir.equals(root)) load(dir.getParentFile());
        });
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int position) {
                return files.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) row = inflater.inflate(R.layout.item_file_pick, parent, false);
                File f = files.get(position);
                boolean folder = f.isDirectory();
                ((ImageView) row.findViewById(R.id.iv_file_icon)).setImageResource(folder ? R.drawable.file_type_folder : FileUtil.getFileTypeImageId(f.getName()));
                ((TextView) row.findViewById(R.id.tv_file_name)).setText(f.getName());
                ((TextView) row.findViewById(R.id.tv_file_size)).setText(folder ? "文件夹" : FileUtil.FormetFileSize(f.length()));
                CheckBox cb = row.findViewById(R.id.cb_file);
                cb.setVisibility(folder ? View.INVISIBLE : View.VISIBLE);
                // There is no animation here because rows are rebound on every scroll and reload,
                // and animating would fade every visible box each time.
                cb.setChecked(!folder && FileDaoUtil.isContain(f.getAbsolutePath()), false);
                return row;
            }
        };
        ListView lv = view.findViewById(R.id.lv_file);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener((parent, row, position, id) -> {
            File f = files.get(position);
            if (f.isDirectory()) {
                load(f);
                return;
            }
            boolean chosen = FileDaoUtil.isContain(f.getAbsolutePath());
            if (chosen) FileDaoUtil.delete(f.getAbsolutePath()); else FileDaoUtil.insert(f);
            ((CheckBox) row.findViewById(R.id.cb_file)).setChecked(!chosen, true);
            // RESULT_OK is set on every toggle, even one that empties the selection, so the result
            // alone does not say that anything is chosen.
            getActivity().setResult(Activity.RESULT_OK);
        });
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The listing is loaded right away anyway; without the permission, listFiles gives
            // null and the page stays empty until onRequestPermissionsResult loads again, whether
            // access was granted or refused and whatever the request code.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        load(dir);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        load(dir);
    }

    // The other page may have changed the selection: reload when this page is shown.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter is null until onCreateView has run, and the pager may call this earlier, before
        // tvPath exists.
        if (isVisibleToUser && adapter != null) load(dir);
    }

    /** What a folder shows: its folders, then its files, each by name; hidden entries left out. */
    protected List<File> list(File folder) {
        List<File> dirs = new ArrayList<>(), plain = new ArrayList<>();
        File[] all = folder.listFiles();
        if (all != null) {
            // Arrays.sort orders File objects by path, which within one folder means by name and
            // case-sensitive, so B.txt comes before a.txt.
            Arrays.sort(all);
            for (File f : all) if (!f.isHidden()) (f.isDirectory() ? dirs : plain).add(f);
        }
        dirs.addAll(plain);
        return dirs;
    }

    private void load(final File folder) {
        dir = folder;
        // The ‹ marker appears only below root, where tapping the path goes up.
        tvPath.setText(folder.equals(root) ? folder.getPath() : "‹ " + folder.getPath());
        new Thread(() -> {
            final List<File> found = list(folder);
            tvPath.post(() -> {
                // This identity check drops stale results: after folder A and then B are tapped
                // quickly, A's listing arrives with dir already set to B and is discarded.
                if (folder != dir) return;
                files.clear();
                files.addAll(found);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }
}
