package com.callatec.util;

import com.callatec.OpentachApplication;
import com.callatec.res.StringResourceIds;

import java.lang.reflect.Field;

public class StringResources {
	/**
	 * Looks up the string resource whose id field is named like the key with dots replaced by underscores.
	 * Returns the key itself when no such resource exists.
	 */
	public static String getString(String key) {
		try {
			// Dots become underscores to form the field name, e.g. key "alert.OK" looks up field
			// alert_OK; any failure (no field, wrong type, missing resource) leaves the key
			// unchanged.
			Field f = StringResourceIds.class.getDeclaredField(key.replaceAll("\\.", "_"));
			OpentachApplication context = OpentachApplication.getInstance();
			key = context.getString((Integer) f.get(null));
		} catch (Exception e) {
		}
		return key;
	}

	/**
	 * Without params this delegates to getString; with params a failed lookup is logged and the
	 * key is returned as is.
	 */
	public static String getFormattedString(String key, Object... params) {
		String res = key;
		if(params==null || params.length==0) {
				res = getString(key);
		} else {
			try {
				Field f = StringResourceIds.class.getDeclaredField(key.replaceAll("\\.", "_"));
				OpentachApplication context = OpentachApplication.getInstance();
				res = context.getString(((Integer)f.get(null)), params);
	        } catch (Exception e) {
	            FileLogger.error(null, e);
	        }
		}
		return res;
	}
}
