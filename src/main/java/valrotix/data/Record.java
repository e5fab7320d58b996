/*
 * Empty marker interface whose implementations are all Serializable.
 */
package valrotix.data;

import java.io.Serializable;

public interface Record extends Serializable {

}
