/*
 * Plugs CardIssueBlock into the shared list parser; the base constructor gets 1 for first
 * generation and 2 for any other.
 */
package app.valrotix.data2;

import app.valrotix.data.AbstractRecordList;
import valrotix.data.Generation;

/**
 * Lista de registros CardIssueBlock
 */
public class DriverBlockList extends AbstractRecordList<CardIssueBlock> {

    public DriverBlockList(Generation gen) {
        super(Generation.FIRST.equals(gen) ? 1 : 2);
    }

    @Override
    protected CardIssueBlock createRecord(Generation gen) {
        return new CardIssueBlock();
    }
}
