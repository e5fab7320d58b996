/*
 * Supplies 0xC109 to the identifier check in EFTaggedRecord.
 */
package app.card.file;

public class EFTaggedRecordB extends EFTaggedRecord {

    @Override
    int getIdentifier() {
        return 0xC109; //49417
    }

}
