/*
 * Lets the user walk the file system and pick a file, whose path goes back to the caller as the
 * "file" extra with RESULT_OK. update() lists the directory in curPath, falling back to the root
 * when it cannot be listed, adds a parent entry, sorts directories before files and refreshes the
 * adapter. Tapping a readable directory sets curPath and calls update again; tapping a file sets
 * the result and finishes. curPath is kept across recreation through the saved instance state.
 */
package ru.zenrenix.www.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.zenrenix.www.Preferences;
import ru.zenrenix.www.R;

public class BrowseFileAct extends CommonAct {
    /**
     * A snapshot of one entry taken while listing; canRead decides whether a directory can be
     * opened.
     */
    private class Elem {
        public String name;
        public boolean isDir;
        public String path;
        public boolean canRead;
    }

    private Activity context;
    private ListView listView;
    private ListAdapter listAdapter;
    private ArrayList<Elem> list = new ArrayList<>();
    private String curPath = "/sdcard/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(Preferences.getTheme());
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //Отключение таймаута отключения экрана
        if (Preferences.getNoScreenTimeout()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        context = this;
        // Leaving without a choice, for example with Back, reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.simple_list);
        listView = findViewById(R.id.linearLayout);
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new ListOnItemClickListener());

        // Restores the directory the user was in before the activity was recreated.
        if (savedInstanceState != null) {
            curPath = savedInstanceState.getString("curPath");
        }
        update();
    }

    private void update() {
        list.clear();

        File path = new File(curPath);
        File[] fileList = path.listFiles();

        // listFiles gives null when the path cannot be listed, so the browser falls back to the
        // root, and to an empty list if the root cannot be listed either.
        if (fileList == null) {
            curPath = "/";
            path = new File(curPath);
            fileList = path.listFiles();
            if (fileList == null) {
                fileList = new File[0];
            }
        }

        // The parent entry is left out only at the root and is always marked readable; for
        // "/sdcard/" it points to "/".
        if (!curPath.equals("/")) {
            Elem elem = new Elem();
            elem.name = "..";
            elem.isDir = true;
            elem.path = path.getParent();
            elem.canRead = true;
            list.add(elem);
        }

        for (File f : fileList) {
            Elem elem = new Elem();
            elem.name = f.getName();
            elem.isDir = f.isDirectory();
            elem.path = f.getPath();
            elem.canRead = f.canRead();
            list.add(elem);
        }

        // The parent entry is sorted with the rest; as a directory whose name starts with '.', it
        // sorts before names that start with letters or digits.
        if (list.size() > 1) {
            sort(0, list.size() - 1);
        }

        listAdapter.notifyDataSetChanged();
        // Scrolls back to the top after each change of directory.
        listView.setSelection(0);

        ((TextView)findViewById(R.id.tv_caption)).setText(curPath);
    }

    /**
     * Quicksort in place over the inclusive range l..r, with the middle element as pivot. It
     * recurses into the left part and loops on the right part, which keeps the recursion
     * shallower.
     */
    private void sort(int l, int r) {
        Elem pivot;
        int i, j;
        Elem o;

        do {
            pivot = list.get((l + r) / 2);
            i = l;
            j = r;
            do {
                while (sortCompare(list.get(i), pivot) < 0)
                    i++;
                while (sortCompare(list.get(j), pivot) > 0)
                    j--;
                if (i <= j) {
                    // list.set returns the element it replaces, which gives the swap of positions
                    // i and j.
                    o = list.get(j);
                    o = list.set(j, list.get(i));
                    o = list.set(i, o);
                    i++;
                    j--;
                }
            } while (i <= j);
            if (l < j) {
                sort(l, j);
            }
            l = i;
        } while (i < r);
    }

    /**
     * Directories come before files, and entries of the same kind compare by name, ignoring case:
     * directory "b" against file "A" gives -1.
     */
    private int sortCompare(Elem left, Elem right) {
        if ((left.isDir && right.isDir) || (!left.isDir && !right.isDir)) {
            return left.name.compareToIgnoreCase(right.name);
        } else {
            return left.isDir ? -1 : 1;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("curPath", curPath);
    }

    /**
     * Started for result with request code 0; the caller reads the "file" extra from the returned
     * intent.
     */
    public static boolean show(Activity activity) {
        try {
            Intent intent = new Intent(activity, BrowseFileAct.class);
            activity.startActivityForResult(intent, 0);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private class ListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
            // Ignores taps past the end of the list.
            if (position < list.size()) {
                Elem elem = list.get(position);
                if (elem.isDir) {
                    // Taps on unreadable directories do nothing.
                    if (elem.canRead) {
                        curPath = elem.path;
                        update();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("file", elem.path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from list by position, so the adapter never uses this item.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = context.getLayoutInflater().inflate(R.layout.simple_list_1row, null);
            }

            TextView tv = convertView.findViewById(R.id.text);

            // Directories are shown in brackets and greyed out when unreadable; files are always
            // enabled.
            if (list.get(position).isDir) {
                tv.setText("[ " + list.get(position).name + " ]");
                tv.setEnabled(list.get(position).canRead);
            } else {
                tv.setText(list.get(position).name);
                tv.setEnabled(true);
            }

            return convertView;
        }
    }
}
