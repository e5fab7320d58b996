/*
 * A plain checked exception with no message or extra state.
 */
package app.valrotix.core.vu.extract;

public class ExtractException extends Exception {
}
