package com.callatec.testing;

import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import com.callatec.DefaultMenuController;
import com.callatec.FlagSingleton;
import com.callatec.SingletonExporter;
import com.callatec.SingletonPreferenceStore;
import com.callatec.database.FileRepository;
import com.callatec.database.SharedFileRepository;
import com.callatec.report.AppLogSender;
import com.callatec.report.AppServices;
import com.callatec.tacho.DefaultServerApiClient;
import com.callatec.x.rest.ServiceProvider;

/**
 * The app keeps its services in process-wide singletons, which would carry one test's Application,
 * database and preferences into the next test; {@link #reset()} drops them so that each test starts
 * like a freshly installed app (the dropped database is closed).
 */
public final class FreshApp {

	private FreshApp() {
	}

	public static void reset() throws ReflectiveOperationException {
		Field helper = FileRepository.class.getDeclaredField("helper");
		helper.setAccessible(true);
		for (Class<?> c : new Class<?>[] { SharedFileRepository.class, SingletonPreferenceStore.class, AppServices.class,
				DefaultServerApiClient.class, SingletonExporter.class, FlagSingleton.class, DefaultMenuController.class,
				AppLogSender.class, ServiceProvider.class })
			for (Field f : c.getDeclaredFields())
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					if (f.get(null) instanceof FileRepository)
						((SQLiteOpenHelper) helper.get(f.get(null))).close();
					f.set(null, null);
				}
	}
}
