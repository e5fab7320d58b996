/*
 * Supplies 0xC101 to the identifier check in EFTaggedRecord.
 */
package app.card.file;

public class EFTaggedRecordA extends EFTaggedRecord {
    
    @Override
    int getIdentifier() {
        return 0xC101; //49409
    }

}
