/*
 * An IOException with a fixed message key; extractWithRetry treats it as a missing reply and
 * retries after reconnecting.
 */
package app.valrotix.core.vu.extract;

import java.io.IOException;

public class NoResponseException extends IOException {
    public NoResponseException() {
        super("error.extract.noresponsefromvu");
    }
}
