/*
 * Plugs DriverActivityRecord into the shared list parser, passing 1 to the base constructor for
 * first generation and 2 otherwise.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractRecordList;
import valrotix.data.Generation;

/**
 * Lista de registros DriverActivityRecord
 */
public class CertificateBlockList extends AbstractRecordList<DriverActivityRecord> {

    public CertificateBlockList(Generation gen) {
        super(Generation.FIRST.equals(gen) ? 1 : 2);
    }

    @Override
    protected DriverActivityRecord createRecord(Generation gen) {
        return new DriverActivityRecord();
    }

}
