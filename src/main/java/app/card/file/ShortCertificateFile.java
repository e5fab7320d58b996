/*
 * Tagged file type whose getIdentifier returns 0xC108; everything else comes from EFTaggedRecord.
 */
package app.card.file;

public class ShortCertificateFile extends EFTaggedRecord {
    @Override
    int getIdentifier() {
        return 0xC108;
    }
}
