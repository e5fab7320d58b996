/*
 * Shows a directory browser as an AlertDialog list. loadDirectory fills entries from currentDir,
 * and createDialog turns them into items. Picking a directory reloads entries and shows a new
 * dialog, while picking a file passes it to the file listeners. With selectable set, a button
 * reports currentDir to the directory listeners. Both listener kinds are held in ListenerList
 * instances, which call each listener over a copy of the list.
 */
package com.callatec.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.callatec.log.LogManager;
import com.callatec.util.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserDialog {
	
	/**
	 * Lets both listener kinds share one notify loop, with the caller supplying what to call on
	 * each stored listener.
	 */
	public interface Callback<L> {
		public void invoke(L instance);
	}
	
	public interface FileClickListener {
		/**
		 * Called when a file is clicked (not a directory). Notice that the dialog is not dismissed
		 * @param file
		 */
		public void onFileClicked(File file);
	}
	
	public interface DirectoryListener {
		/**
		 * Called when a directory is selected, when in directory selection mode
		 * @param dir
		 */
		public void onDirectoryChanged(File dir);
	}
	
	/**
	 * Keeps listeners in the order they were added and allows duplicates. notifyListeners walks a
	 * snapshot, so a callback that adds a listener does not disturb the loop; the new listener is
	 * first called on the next notification.
	 */
	class ListenerList<L> {
		private final List<L> items = new ArrayList<L>();
		
		public void notifyListeners(Callback<L> callback) {
			final ArrayList<L> copy = new ArrayList<L>(this.items);
			for(L instance : copy) {
				callback.invoke(instance);
			}
		}
		
		public void addListener(L listener) {
			items.add(listener);
		}
	}
	
	private final Activity activity;
	/**
	 * Rebuilt by each loadDirectory and read by index when an item is clicked, so its order must
	 * match the items given to the dialog.
	 */
	private String[] entries;
	private final ListenerList<FileClickListener> fileListeners = new ListenerList<FileClickListener>();
	private final ListenerList<DirectoryListener> dirListeners = new ListenerList<DirectoryListener>();
	/**
	 * The directory being shown; the title, the select button and resolveFile all read it.
	 */
	private File currentDir;
	private boolean selectable;
	private String filter;
	
	public FileChooserDialog(Activity activity, File startDir) {
		this(activity, startDir, null);
	}
	
	/**
	 * If startDir is null or missing, the data directory, external storage and the root directory
	 * are tried in turn. The last is used even if it does not exist either, in which case entries
	 * stays empty.
	 */
	public FileChooserDialog(Activity activity, File startDir, String filter) {
		this.activity = activity;
		if (startDir == null || !startDir.exists()) {
			startDir = Environment.getDataDirectory();
		}
		if (!startDir.exists()) {
			startDir = Environment.getExternalStorageDirectory();
		}
		if (!startDir.exists()) {
			startDir = Environment.getRootDirectory();
		}
		// The filter is set before loading so the first listing is filtered too.
		setFilter(filter);
		loadDirectory(startDir);
	}
	
	private void notifyDirectoryChanged(final File dir) {
		dirListeners.notifyListeners(new Callback<DirectoryListener>() {
			public void invoke(DirectoryListener listener) {
				listener.onDirectoryChanged(dir);
			}
		});
	}
	
	/**
	 * Only the ".." entry maps to the parent, and loadDirectory adds it only when a parent exists,
	 * so this does not return null for that entry.
	 */
	private File resolveFile(final String name) {
		if (name.equals("..")) {
			return this.currentDir.getParentFile();
		} else {
			return new File(this.currentDir, name);
		}
	}
	
	private void notifyFileClicked(final File file) {
		fileListeners.notifyListeners(new Callback<FileClickListener>() {
			public void invoke(FileClickListener instance) {
				instance.onFileClicked(file);
			}
		});
	}
	
	/**
	 * Entries are "..", when there is a parent, followed by the children sorted by name; with a
	 * filter, files whose name does not end in it are left out. A missing or unlistable directory
	 * gives an empty array, not null.
	 */
	private void loadDirectory(File dir) {
		this.currentDir = dir;
		final List<String> dirs = new ArrayList<String>();
		if (dir.exists()) {
			if (dir.getParentFile() != null) {
				dirs.add("..");
			}
			final String[] children = dir.list();
			if (children != null) {
				Arrays.sort(children);
				for(String child : children) {
					// The lower-cased name is matched against the lower-cased suffix, and
					// directories always pass so navigation still works; e.g. with filter .tgd,
					// DATA.TGD and a folder x are kept but notes.txt is dropped.
					if (filter == null || child.toLowerCase().endsWith(filter) || new File(dir, child).isDirectory())
						dirs.add(child);
				}
			}
		}
		this.entries = dirs.toArray(new String[0]);
	}
	
    public Dialog createDialog() {
        final AlertDialog.Builder b = DialogHelper.newBuilder(activity);

        // The title shows the path of currentDir as it is when the dialog is built.
        b.setTitle(currentDir.getPath());
		// When selectable is true, the button logs the path and passes currentDir to each
		// directory listener.
		if (selectable) {
			b.setPositiveButton("Select directory", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LogManager.getLogger().log("INFO", FileChooserDialog.this.currentDir.getPath());
					notifyDirectoryChanged(FileChooserDialog.this.currentDir);
				}
			});
		}

        b.setItems(this.entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position in entries, the same array passed to setItems above.
                final String name = FileChooserDialog.this.entries[which];
                final File child = resolveFile(name);
				// A directory click reloads entries and replaces the dialog; any other entry is
				// passed as a File to each file listener.
				if (child.isDirectory()) {
					loadDirectory(child);
					// The old dialog is cancelled and dismissed before show builds its replacement
					// from the new entries.
					dialog.cancel();
					dialog.dismiss();
					show();
				} else {
					notifyFileClicked(child);
				}
            }
        });
        return DialogHelper.createDialog(b);
    }
	
	public void addFileListener(FileClickListener listener) {
		this.fileListeners.addListener(listener);
	}
	
	/**
	 * Lower-casing here pairs with the lower-cased names in loadDirectory, making the match
	 * case-insensitive. A filter set after construction only takes effect at the next directory
	 * load.
	 */
	public void setFilter(String filter) {
		this.filter = filter == null ? null : filter.toLowerCase();
	}
	
    /**
     * Each call builds a new Dialog from the current entries and flags; no earlier dialog is
     * reused.
     */
    public void show() {
		final Dialog dialog = createDialog();
		dialog.show();
	}

}
