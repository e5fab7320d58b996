/*
 * Builds the options menu from a layout resource, shows or hides its items, and turns each
 * selected item into an action. The actions are dialogs that read and write settings through
 * PreferenceStore, a chooser that uploads a picked file through DataExporter, and a chooser that
 * sends a log file through LogSender. Uploads and log sends run on AsyncTask worker threads and
 * report back with a Toast on the UI thread. The protected collaborator fields are set by
 * subclasses such as DefaultMenuController. Callers run createMenu when the menu is built and
 * handleMenuItem when an item is picked, passing the current Activity to both.
 */
package com.callatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.callatec.android.activities.SetupUserSettings_;
import com.callatec.transport.ConnectionType;
import com.callatec.report.FileChooserDialog;
import com.callatec.report.LogSender;
import com.callatec.report.TachoStorage;
import com.callatec.log.LogManager;
import com.callatec.res.MainIds;
import com.callatec.res.StringResourceIds;
import com.callatec.res.ViewIds;
import com.callatec.util.DialogHelper;
import com.callatec.util.FileLogger;

import b.c.a.a.j.session.VuPart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuController {

	/**
	 * Pairs a menu item id with the visibility that applyMenuOption gives that item.
	 */
	public static class MenuOption {
		private int menuId;
		private boolean visible;

		public MenuOption(int menuId, boolean visible) {
			setMenuId(menuId);
			setVisible(visible);
		}

		public int getMenuId() {
			return menuId;
		}

		public void setMenuId(int menuId) {
			this.menuId = menuId;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public boolean isVisible() {
			return visible;
		}
	}

	/**
	 * Chooser reused by pickAndUploadTgd; it is rebuilt when a different activity asks for it.
	 */
	private FileChooserDialog fileChooser;

	/**
	 * The activity fileChooser was built for, compared by reference in pickAndUploadTgd.
	 */
	private Activity fileChooserActivity;

	/**
	 * Menu resource inflated by createMenu; subclasses may assign a different one.
	 */
	protected int menuResId = MainIds.main;

	protected OpentachApplication app;

	protected DataExporter fileSender;

	protected PreferenceStore preferences;

	/**
	 * Extra visibility overrides applied after inflation; null means none.
	 */
	protected List<MenuOption> menuOptions;

	protected LogSender logSender;

	protected TachoStorage uploadQueue;

	/**
	 * The chooser is created once per activity and reused, so its click listener is registered only
	 * once and it opens on the screen that asked for it.
	 */
	private void pickAndUploadTgd(final Activity activity) {
		if (fileChooser == null || fileChooserActivity != activity) {
			fileChooserActivity = activity;
			File tgdRoot = new File(Environment.getExternalStorageDirectory(),
					"");
			fileChooser = new FileChooserDialog(activity, tgdRoot);
			fileChooser
					.addFileListener(new FileChooserDialog.FileClickListener() {
						public void onFileClicked(File file) {
							uploadFile(activity, file);
						}
					});
		}
		fileChooser.show();
	}

	private void pickAndSendLog(final Activity activity) {
		// Unlike the TGD chooser, a new log chooser is built on every call, rooted at FileLogger's
		// log directory and given the ".log" suffix.
		FileChooserDialog logChooser = new FileChooserDialog(activity,
				FileLogger.getLogDirectory(), ".log");
		logChooser.addFileListener(new FileChooserDialog.FileClickListener() {
			public void onFileClicked(File file) {
				sendLogFile(activity, file);
			}
		});
		logChooser.show();
	}

	private void sendLogFile(final Activity activity, final File file) {
		// Let's run it in a separated thread
		new AsyncTask<Void, Void, Boolean>() {
			// Holds the exception caught on the worker thread so onPostExecute, which runs on the
			// UI thread, can log it and build the Toast.
			private Throwable error = null;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					logSender.sendLog(file);
					return Boolean.TRUE;
				} catch (Exception e) {
					error = e;
				}
				return Boolean.FALSE;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Toast toast;
				if (result.booleanValue()) {
					toast = Toast.makeText(activity, "Log enviado",
							Toast.LENGTH_SHORT);
				} else {
					// error is set only on the path that returns FALSE, so it is never null here.
					LogManager.getLogger().logException(error);
					toast = Toast.makeText(activity,
							"Log enviado con error" + error.getMessage(),
							Toast.LENGTH_LONG);
				}
				toast.show();
			}
		}.execute();
	}

	private void showFilenameDialog(final Activity activity) {
		String[] items = { activity.getString(StringResourceIds.setup_filename_option_europe),
				activity.getString(StringResourceIds.setup_filename_option_france),
				activity.getString(StringResourceIds.setup_filename_option_spain) };
		AlertDialog.Builder alert = DialogHelper.newBuilder(activity);
		alert.setTitle(StringResourceIds.setup_filename_title);
		// Formats are stored 1-based and dialog indices are 0-based: a stored 3 (the Spain
		// default) checks item 2, and clicking item 0 stores 1.
		alert.setSingleChoiceItems(items,
				preferences.getFilenameFormat() - 1,
				new DialogInterface.OnClickListener() {
					// Each click is saved at once; the OK button only closes the dialog.
					public void onClick(DialogInterface dialog, int which) {
						preferences.setFilenameFormat((byte) (which + 1));
					}
				});
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		DialogHelper.showDialog(alert);
	}

	private void showLocalRemoteDialog(final Activity activity) {
		String[] items = { activity
				.getString(StringResourceIds.setup_local_remote_mode_local), activity
				.getString(StringResourceIds.setup_local_remote_mode_remote) };
		AlertDialog.Builder alert = DialogHelper.newBuilder(activity);
		alert.setTitle(StringResourceIds.setup_local_remote_mode_title);
		int selectedIdx = 0;
		// REMOTE checks item 1; every other value leaves item 0 checked.
		switch (preferences.getLocalRemoteMode()) {
		case LOCAL:
			selectedIdx = 0;
			break;
		case REMOTE:
			selectedIdx = 1;
		default:
			break;
		}
		alert.setSingleChoiceItems(items, selectedIdx,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Any index other than 1 saves LOCAL.
						ServiceFileDownloadTask.Origin selectedMode = ServiceFileDownloadTask.Origin.LOCAL;
						switch (which) {
						case 0:
							selectedMode = ServiceFileDownloadTask.Origin.LOCAL;
							break;
						case 1:
							selectedMode = ServiceFileDownloadTask.Origin.REMOTE;
							break;
						}
						preferences.setLocalRemoteMode(selectedMode);
					}
				});
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		DialogHelper.showDialog(alert);
	}

	private void showVuPartsDialog(final Activity activity) {
		final List<String> vuParts = Arrays.asList(
				activity
						.getString(StringResourceIds.vu_part_activities),
				activity
						.getString(StringResourceIds.vu_part_technicaldata),
				activity
						.getString(StringResourceIds.vu_part_speed),
				activity
						.getString(StringResourceIds.vu_part_incidents_fails));
		// One checkbox per label, in the same order the VuPart mapping below and in onClick uses.
		boolean[] selectedBits = new boolean[vuParts.size()];
		Arrays.fill(selectedBits, false);
		// selected is a mutable copy of the stored parts shared with the listener, so every click
		// edits it and saves the whole list; parts without a checkbox, such as RESUME in the
		// default list, are kept. Example: stored {RESUME, SPEED}, unchecking speed saves
		// {RESUME}.
		final List<VuPart> selected = new ArrayList<VuPart>(
				preferences.getVuParts());
		for (VuPart part : selected) {
			if (part.equals(VuPart.ACTIVITIES)) {
				selectedBits[0] = true;
			} else if (part.equals(VuPart.TECHNICALDATA)) {
				selectedBits[1] = true;
			} else if (part.equals(VuPart.SPEED)) {
				selectedBits[2] = true;
			} else if (part.equals(VuPart.INCIDENTS_FAILS)) {
				selectedBits[3] = true;
			}
		}
		AlertDialog.Builder alert = DialogHelper.newBuilder(activity);
		alert.setTitle(StringResourceIds.menu_setup_vuparts);
		alert.setMultiChoiceItems(vuParts.toArray(new String[0]),
				selectedBits, new DialogInterface.OnMultiChoiceClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						VuPart part = null;
						switch (which) {
						case 0:
							part = VuPart.ACTIVITIES;
							break;
						case 1:
							part = VuPart.TECHNICALDATA;
							break;
						case 2:
							part = VuPart.SPEED;
							break;
						case 3:
							part = VuPart.INCIDENTS_FAILS;
							break;
						}
						if (part == null) {
							return;
						}
						if (isChecked) {
							selected.add(part);
						} else {
							selected.remove(part);
						}
						// setVuParts stores a set of names, so a part added twice is saved once.
						preferences.setVuParts(selected);
					}
				});
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		DialogHelper.showDialog(alert);

	}

	private void showReportMailDialog(final Activity activity) {

		AlertDialog.Builder alert = DialogHelper.newBuilder(activity);

		/* Set an EditText view to get user input */
		final EditText input = new EditText(activity);
		input.setText(preferences.getReportMail());
		alert.setTitle(StringResourceIds.setup_report_mail_title);
		// The address is saved only when OK is pressed; dismissing the dialog any other way keeps
		// the old value.
		alert.setPositiveButton(StringResourceIds.alert_OK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				String mail = input.getText().toString();
				preferences.setReportMail(mail);
			}
		});
		alert.setView(input);

		DialogHelper.createDialog(alert).show();

	}

	private void showSendModeDialog(final Activity activity) {
		String[] items = {
				activity.getString(StringResourceIds.setup_send_mode_option_server),
				activity.getString(StringResourceIds.setup_send_mode_option_mail) };
		AlertDialog.Builder alert = DialogHelper.newBuilder(activity);
		alert.setTitle(StringResourceIds.setup_send_mode_title);
		int selectedIdx = 0;
		// The dialog offers only TACHO_SERVER and MAIL; MAIL checks item 1, while TACHO_BANK or
		// FTP leave item 0 checked, so opening the dialog keeps them but any click replaces them.
		switch (preferences.getSendMode()) {
		case TACHO_SERVER:
			selectedIdx = 0;
			break;
		case MAIL:
			selectedIdx = 1;
		default:
			break;
		}
		alert.setSingleChoiceItems(items, selectedIdx,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						PreferenceStore.SendMode selectedMode;
						// Any index but 0 saves MAIL.
						if (which == 0) {
							selectedMode = PreferenceStore.SendMode.TACHO_SERVER;
						} else {
							selectedMode = PreferenceStore.SendMode.MAIL;
						}
						preferences.setSendMode(selectedMode);
					}
				});
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		DialogHelper.showDialog(alert);

	}

	private void showConnectorTypeDialog(final Activity activity) {
		String[] items = {
				activity
						.getString(StringResourceIds.setup_tacho_connectory_type_usb),
				activity
						.getString(StringResourceIds.setup_tacho_connectory_type_bluetooth) };
		AlertDialog.Builder alert = DialogHelper.newBuilder(activity);
		alert.setTitle(StringResourceIds.setup_tacho_connector_type_title);
		int selectedIdx = 0;
		// USB checks item 0 and BLUETOOTH item 1; any other connector type leaves item 0 checked.
		switch (preferences.getConnectorType()) {
		case USB:
			selectedIdx = 0;
			break;
		case BLUETOOTH:
			selectedIdx = 1;
		default:
			break;
		}
		alert.setSingleChoiceItems(items, selectedIdx,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 1 saves BLUETOOTH; anything else saves USB.
						ConnectionType selectedType = ConnectionType.USB;
						switch (which) {
						case 0:
							selectedType = ConnectionType.USB;
							break;
						case 1:
							selectedType = ConnectionType.BLUETOOTH;
							break;
						}
						preferences.setConnectorType(selectedType);
					}
				});
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		DialogHelper.showDialog(alert);
	}

	private void showUserSettings(Activity activity) {
		SetupUserSettings_.builder(activity).start();
	}

	/**
	 * Reads the whole file into memory and passes the bytes to fileSender.deliver on a worker
	 * thread, then reports the outcome with a Toast; protected so subclasses can start uploads
	 * too.
	 */
	protected void uploadFile(final Activity activity, final File file) {
		new AsyncTask<Void, Void, Boolean>() {

			private Throwable error = null;

			@Override
			protected Boolean doInBackground(Void... params) {
				InputStream in = null;
				try {
					in = new FileInputStream(file);
					byte buffer[] = new byte[1024];
					int bytesRead = 0;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// read returns -1 at end of file; for example a 2500-byte file is copied as
					// 1024, 1024 and 452 bytes before the loop stops.
					while ((bytesRead = in.read(buffer)) >= 0) {
						bos.write(buffer, 0, bytesRead);
					}
					bos.close();
					fileSender.deliver(activity, bos.toByteArray());
					return true;
				} catch (Exception e) {
					error = e;
					return false;
				} finally {
					// The input stream is closed whether or not delivery succeeded, and a failure
					// to close is ignored so it cannot replace the result.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Toast toast;
				if (result) {
					toast = Toast.makeText(activity, "Fichero enviado",
							Toast.LENGTH_SHORT);
				} else {
					LogManager.getLogger().logException(error);
					toast = Toast.makeText(activity,
							"Se produjo un error al enviar el fichero"
									+ error.getMessage(), Toast.LENGTH_LONG);
				}
				toast.show();
			}
		}.execute();
	}

	public void createMenu(Menu menu, MenuInflater inflater, Activity activity) {
		inflater.inflate(menuResId, menu);
		// The test-upload item is hidden first, so it stays hidden unless an entry in menuOptions
		// shows it again; options are applied in list order, so the last entry for an id wins.
		applyMenuOption(menu, new MenuOption(ViewIds.menu_upload_file_test,
				false));
		if (menuOptions != null) {
			for (MenuOption option : menuOptions) {
				applyMenuOption(menu, option);
			}
		}
	}

	protected void applyMenuOption(Menu menu, MenuOption menuOption) {
		// A null entry is skipped, and an id with no item in the inflated menu is logged as a
		// warning and skipped, so one bad option does not stop the others.
		if (menuOption == null) {
			return;
		}
		MenuItem item = menu.findItem(menuOption.getMenuId());
		if (item == null) {
			FileLogger.warn("Menu option \"" + menuOption.getMenuId()
					+ "\" not available!!!");
			return;
		}
		item.setVisible(menuOption.isVisible());
	}

	public void setMenuOptions(List<MenuOption> menuOptions) {
		// The list is kept by reference and only read on the next createMenu call; changing it
		// does not touch a menu already built.
		this.menuOptions = menuOptions;
	}

	/**
	 * @return true if handled, false otherwise
	 */
	public boolean handleMenuItem(MenuItem item, Activity activity) {
		// Ids are checked in order; an id not listed returns false so the caller can handle the
		// item itself.
		if (item.getItemId() == ViewIds.menu_display_id) {
			// Shows the device UUID from the application in a message dialog.
			DialogHelper.showMessage(app.getDeviceUuid(), activity);
			return true;
		} else if (item.getItemId() == ViewIds.menu_remove_no_uploaded_files) {
			new OperationTask(activity, uploadQueue).execute();
			return true;
		} else if (item.getItemId() == ViewIds.menu_upload_file_test) {
			DialogHelper.showMessage("No test file available!!!", activity);
			return true;
		} else if (item.getItemId() == ViewIds.menu_send_log) {
			pickAndSendLog(activity);
			return true;
		} else if (item.getItemId() == ViewIds.menu_setup_filename) {
			showFilenameDialog(activity);
			return true;
		} else if (item.getItemId() == ViewIds.menu_setup_send_mode) {
			showSendModeDialog(activity);
			return true;
		} else if (item.getItemId() == ViewIds.menu_setup_tacho_connector_type) {
			showConnectorTypeDialog(activity);
			return true;
		} else if (item.getItemId() == ViewIds.menu_setup_local_remote_mode) {
			showLocalRemoteDialog(activity);
			return true;
		} else if (item.getItemId() == ViewIds.menu_setup_user_settings) {
			showUserSettings(activity);
			return true;
		} else if (item.getItemId() == ViewIds.menu_setup_report_mail) {
			showReportMailDialog(activity);
			return true;
		} else if (item.getItemId() == ViewIds.menu_setup_vuparts) {
			showVuPartsDialog(activity);
			return true;
		} else if (item.getItemId() == ViewIds.menu_upload_local_tgd_file) {
			pickAndUploadTgd(activity);
			return true;
		}
		return false;
	}

}
