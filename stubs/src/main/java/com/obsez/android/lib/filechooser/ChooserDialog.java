// Stand-in for the android-file-chooser library's ChooserDialog: a plain AlertDialog listing
// the folders and matching files of one folder at a time.
package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows one folder at a time in a plain list dialog: ".." climbs to the parent, a folder opens in
 * place, and a file dismisses the dialog and reports its path. Unlike the library, which lets a
 * folder be picked in directory-only mode, this stub can never choose a folder, so with dirOnly
 * set only folders are listed and the chosen listener is never called.
 */
public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private static final String PARENT_ENTRY = "..";

    private final Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private String[] suffixes = new String[0];
    private File currentDir;
    private Result chosenListener;
    private DialogInterface.OnCancelListener cancelListener;
    private AlertDialog dialog;
    private ArrayAdapter<String> adapter;
    private final List<File> entries = new ArrayList<>(); // same order as the adapter; null = ".."

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, String... suffixes) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        this.suffixes = suffixes == null ? new String[0] : suffixes;
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        File start = (path == null || path.isEmpty()) ? null : new File(path);
        if (start != null && start.isFile()) start = start.getParentFile();
        currentDir = start;
        return this;
    }

    public ChooserDialog withChosenListener(Result listener) {
        this.chosenListener = listener;
        return this;
    }

    public ChooserDialog withOnCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    public ChooserDialog build() {
        if (currentDir == null || !currentDir.isDirectory()) {
            currentDir = Environment.getExternalStorageDirectory();
        }
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        dialog = new AlertDialog.Builder(context)
                .setTitle(currentDir.getAbsolutePath())
                .setAdapter(adapter, null) // no builder listener: it would dismiss on every click
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .create();
        if (cancelListener != null) dialog.setOnCancelListener(cancelListener);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClicked(entries.get(position));
            }
        });
        refresh();
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) build();
        dialog.show();
        return this;
    }

    private void onEntryClicked(File entry) {
        if (entry == null) {
            currentDir = currentDir.getParentFile();
            refresh();
        } else if (entry.isDirectory()) {
            currentDir = entry;
            refresh();
        } else {
            dialog.dismiss();
            if (chosenListener != null) chosenListener.onChoosePath(entry.getAbsolutePath(), entry);
        }
    }

    /** Lists the current folder into the adapter and puts its path in the title. */
    private void refresh() {
        entries.clear();
        adapter.clear();
        if (currentDir.getParentFile() != null) {
            entries.add(null);
            adapter.add(PARENT_ENTRY);
        }
        File[] files = currentDir.listFiles();
        if (files != null) {
            List<File> shown = new ArrayList<>();
            for (File f : files) {
                if (accept(f)) shown.add(f);
            }
            shown.sort(new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File f : shown) {
                entries.add(f);
                adapter.add(f.getName());
            }
        }
        adapter.notifyDataSetChanged();
        dialog.setTitle(currentDir.getAbsolutePath());
    }

    private boolean accept(File f) {
        if (!allowHidden && (f.isHidden() || f.getName().startsWith("."))) return false;
        if (f.isDirectory()) return true;
        if (dirOnly) return false;
        if (suffixes.length == 0) return true;
        String name = f.getName().toLowerCase(Locale.ROOT);
        for (String suffix : suffixes) {
            if (name.endsWith(suffix.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }
}
