/*
 * Persists app settings in one private SharedPreferences file and returns typed values, with
 * defaults when a key is absent. Each accessor opens the file again through preferences(), which
 * reads the context field, so context must be set first, as SingletonPreferenceStore does. Enum
 * settings are stored as their toString text and parsed back with valueOf; user settings and VU
 * parts are stored as string sets. Every setter commits synchronously and ignores the commit
 * result.
 */
package com.callatec;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Pair;

import com.callatec.transport.ConnectionType;
import com.callatec.dto.Company;
import com.callatec.dto.UserSettings;

import b.c.a.a.j.session.VuPart;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public class PreferenceStore {

	public static enum SendMode {
		TACHO_SERVER, MAIL, TACHO_BANK, FTP
	};

	protected OpentachApplication context;

	/**
	 * Null values are dropped, so an absent field is simply missing from the set.
	 */
	private void addPreferenceEntry(Set<String> set, String key, String value) {
		if (value != null) {
			set.add(key + "_" + value);
		}
	}

	/**
	 * Splits at the first underscore, so keys cannot contain one but values can: "U_x_y" gives
	 * ("U", "x_y"); null or text without an underscore gives null.
	 */
	private Pair<String, String> splitPreferenceEntry(String entry) {
		if (entry == null) {
			return null;
		}
		int idx = entry.indexOf("_");
		if (idx < 0) {
			return null;
		}
		return new Pair<String, String>(entry.substring(0, idx),
				entry.substring(idx + 1));
	}

	/**
	 * The default follows the device locale's ISO-3 country and matches the filename dialog's item
	 * order: FRA gives 2, ESP gives 3, any other country 1.
	 */
	private byte defaultFilenameFormat() {
		String country = Locale.getDefault().getISO3Country();
		if ("FRA".equalsIgnoreCase(country)) {
			return 2;
		} else if ("ESP".equalsIgnoreCase(country)) {
			return 3;
		}
		return 1;
	}

	/**
	 * With no stored mode, tacho cable mode defaults to MAIL and everything else to TACHO_SERVER.
	 */
	private SendMode defaultSendMode() {
		if (context.isTachoCableMode()) {
			return SendMode.MAIL;
		}
		return SendMode.TACHO_SERVER;
	}

	private SharedPreferences preferences() {
		return context.getSharedPreferences("OpentachPreferences",
				Context.MODE_PRIVATE);
	}

	public byte getFilenameFormat() {
		SharedPreferences settings = preferences();
		// Stored as an int and narrowed back to byte.
		return (byte) settings.getInt("FILENAME_FORMAT", defaultFilenameFormat());
	}

	public void setFilenameFormat(byte filenameFormat) {
		SharedPreferences settings = preferences();
		Editor editor = settings.edit();
		editor.putInt("FILENAME_FORMAT", filenameFormat);
		editor.commit();
	}

	public void saveUserSettings(UserSettings us) {
		// Each field becomes one "KEY_value" entry; a HashSet keeps no order, which
		// getUserSettings does not need since every entry carries its key.
		Set<String> set = new HashSet<String>();
		addPreferenceEntry(set, "U", us.getUser());
		addPreferenceEntry(set, "P", us.getPassword());
		addPreferenceEntry(set, "CC", us.getCompany() == null ? "" : us
				.getCompany().getCif());
		addPreferenceEntry(set, "CN", us.getCompany() != null ? us.getCompany()
				.getName() : "");
		SharedPreferences settings = preferences();

		Editor editor = settings.edit();
		editor.putStringSet("USER_SETTINGS", set);
		editor.commit();
	}

	public void setSendMode(SendMode selectedMode) {
		SharedPreferences settings = preferences();
		Editor editor = settings.edit();
		editor.putString("SEND_MODE", selectedMode.toString());
		editor.commit();
	}

	public void setLocalRemoteMode(ServiceFileDownloadTask.Origin defaultOrigin) {
		SharedPreferences settings = preferences();
		Editor editor = settings.edit();
		editor.putString("LOCAL_REMOTE_MODE", defaultOrigin.toString());
		editor.commit();
	}

	public void setConnectorType(ConnectionType selectedType) {
		SharedPreferences settings = preferences();
		Editor editor = settings.edit();
		editor.putString("TACHO_CONNECTOR_TYPE", selectedType.toString());
		editor.commit();
	}

	public void setReportMail(String reportMail) {
		SharedPreferences settings = preferences();
		Editor editor = settings.edit();
		editor.putString("REPORT_MAIL", reportMail);
		editor.commit();
	}

	public void setVuParts(List<VuPart> l) {
		Set<String> set = new HashSet<String>();
		for (VuPart part : l) {
			// Only names are stored, in a HashSet, so duplicates collapse and list order is lost;
			// getVuParts rebuilds the parts through VuPart.fromName.
			set.add(part.getName());
		}
		SharedPreferences settings = preferences();
		Editor editor = settings.edit();
		editor.putStringSet("VU_PARTS_TO_EXTRACT", set);
		editor.commit();
	}

	public ServiceFileDownloadTask.Origin getLocalRemoteMode() {
		SharedPreferences settings = preferences();
		// Parses the text setLocalRemoteMode wrote through toString; with nothing stored, LOCAL is
		// used.
		ServiceFileDownloadTask.Origin selectedMode = ServiceFileDownloadTask.Origin.valueOf(settings.getString(
				"LOCAL_REMOTE_MODE", ServiceFileDownloadTask.Origin.LOCAL.toString()));
		return selectedMode;
	}

	public void setSurveyDni(String dni) {
		SharedPreferences settings = preferences();
		Editor editor = settings.edit();
		editor.putString("SURVEY_DNI", dni);
		editor.commit();
	}

	public String getReportMail() {
		SharedPreferences settings = preferences();
		// Returns null when no address has been saved.
		return settings.getString("REPORT_MAIL", null);
	}

	public SendMode getSendMode() {
		SharedPreferences settings = preferences();
		// setSendMode writes the constant's toString, which for this enum is its name, so valueOf
		// reads it back.
		SendMode selectedMode = SendMode.valueOf(settings.getString("SEND_MODE",
				defaultSendMode().toString()));
		return selectedMode;
	}

	public String getSurveyDni() {
		SharedPreferences settings = preferences();
		return settings.getString("SURVEY_DNI", null);
	}

	public ConnectionType getConnectorType() {
		SharedPreferences settings = preferences();
		ConnectionType selectedType = ConnectionType.valueOf(settings.getString("TACHO_CONNECTOR_TYPE",
				ConnectionType.USB.toString()));
		return selectedType;
	}

	public UserSettings getUserSettings() {
		SharedPreferences settings = preferences();
		Set<String> defaultValue = null;
		Set<String> set = settings.getStringSet("USER_SETTINGS",
				defaultValue);
		// Starts from nulls and an empty Company, so any field missing from the stored set stays
		// null in the result.
		UserSettings us = new UserSettings(null, null, new Company());
		if (set == null) {
			return us;
		}
		for (String entry : set) {
			Pair<String, String> pair = splitPreferenceEntry(entry);
			String key = pair.first;
			String value = pair.second;
			if ("U".equals(key)) {
				us.setUser(value);
			} else if ("P".equals(key)) {
				us.setPassword(value);
			} else if ("CC".equals(key)) {
				us.getCompany().setCif(value);
			} else if ("CN".equals(key)) {
				us.getCompany().setName(value);
			}
		}
		return us;
	}

	public Vector<VuPart> getVuParts() {
		SharedPreferences settings = preferences();
		Set<String> defaultValue = null;
		Set<String> selected = settings.getStringSet(
				"VU_PARTS_TO_EXTRACT", defaultValue);
		// Nothing stored means all five parts, RESUME included.
		if (selected == null) {
			return new Vector<VuPart>(Arrays.asList(
					VuPart.RESUME, VuPart.ACTIVITIES,
					VuPart.INCIDENTS_FAILS,
					VuPart.SPEED, VuPart.TECHNICALDATA));
		}
		Vector<VuPart> l = new Vector<VuPart>();
		for (String s : selected) {
			l.add(VuPart.fromName(s));
		}
		return l;
	}
}
