package valrotix.vu.lib.extraction;

/**
 * Extraction settings; the application sets them at start.
 */
public class AppConfig {

	/**
	 * Turns on the extraction log, from the Debug.Extraction meta-data.
	 */
	public static boolean debugExtraction;
}
