/*
 * Tagged file type whose getIdentifier returns 0xC100; everything else comes from EFTaggedRecord.
 */
package app.card.file;

public class LongCertificateFile extends EFTaggedRecord {
    @Override
    int getIdentifier() {
        return 0xC100;
    }
}
