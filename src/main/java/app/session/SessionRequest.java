/*
 * Session that keeps a label, a from and to Date and a list of VuPart items in addition to what
 * VuSessionBase takes. All of these are fixed at construction and exposed through getters.
 */
package app.session;

import app.valrotix.core.device.Transport;
import b.c.a.a.j.session.VuPart;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public class SessionRequest extends VuSessionBase {
    private final List<VuPart> items;
    private final String label;
    private final Date fromDate, toDate;

    /**
     * The list and the Dates are stored and returned as given, without copies, so later changes
     * made by the caller show through the getters.
     */
    public SessionRequest(Transport transport, OutputStream stream, VuChannel channel, boolean retryEnabled, boolean extended, CardClient client, String label, Date fromDate, Date toDate, List<VuPart> items) {
        super(transport, stream, channel, retryEnabled, extended, client);
        this.label = label;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.items = items;
    }

    public Date getFromDate() {
        return this.fromDate;
    }

    public Date getToDate() {
        return this.toDate;
    }

    public List<VuPart> getItems() {
        return this.items;
    }

    public String getLabel() {
        return this.label;
    }
}
