package app.session;

import app.valrotix.core.vu.Transport2;
import b.c.a.a.j.session.VuPart;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public class SessionRequest extends VuSessionBase {
    private final List<VuPart> items;
    private final String label;

    public SessionRequest(Transport2 transport, OutputStream stream, VuChannel channel, boolean flag, boolean otherFlag, CardClient client, String label, Date fromDate, Date toDate, List<VuPart> items) {
        super(transport, stream, channel, flag, otherFlag, client);
        this.label = label;
        this.items = items;
    }

    public List<VuPart> getItems() {
        return this.items;
    }

    public String getLabel() {
        return this.label;
    }
}
