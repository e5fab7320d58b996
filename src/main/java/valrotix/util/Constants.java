/*
 * Shared constants; UNSET marks a string deliberately left without any value.
 */
package valrotix.util;

public interface Constants {


	/**
	 * intentionally null
	 */
	String UNSET = null;


}
