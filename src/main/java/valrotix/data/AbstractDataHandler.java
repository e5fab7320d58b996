/*
 * Abstract Receiver base that holds one settable Channel delegate; subclasses supply process.
 */
package valrotix.data;

public abstract class AbstractDataHandler implements Receiver {

    private Channel delegate;

    /**
     * Subclasses may override this to react to a new index.
     */
    protected void onIndexChanged(int index) {
        // does nothing by default
    }

    public Channel getDelegate() {
        return delegate;
    }

    public void setDelegate(Channel delegate) {
        this.delegate = delegate;
    }


}
