package valrotix.data;

/**
 * Passed to every process call so implementations know the buffer's valrotix generation.
 */
public enum Generation {

	/**
	 * First generation digital valrotix
	 */
	FIRST,

	/**
	 * Second generation digital valrotix
	 */
	SECOND;

}
