/*
 * Decodes card application identification by reading a 1-byte equipment type and a 2-byte
 * structure version first; the version's generation then sets the layout of the rest. A
 * first-generation block has a 1-byte card type code and no trailing fields. A second-generation
 * block has a 2-byte code plus three more 2-byte fields. getCount only works after process,
 * because it sums the objects that process creates.
 */
package app.card.file;

import app.valrotix.data.SizedIntValue;
import app.valrotix.data2.EquipmentType;
import valrotix.data.Generation;
import valrotix.data.Processor;

public class CardApplicationIdentification implements Processor {

    protected EquipmentType cardInfo;               //1b
    protected CardStructureVersion structureVersion;    //2b
    protected SizedIntValue cardIssueDate;      //1b
    protected SizedIntValue cardExpiry;         //1b
    protected SizedIntValue issuingNation;      //2b
    protected SizedIntValue issuingCode;        //2b
    protected SizedIntValue cardTypeCode;       //1/2b
    protected SizedIntValue lastRead;           //0/2b
    protected SizedIntValue lastDownload;       //0/2b
    protected SizedIntValue extraInfo;          //0/2b

    /**
     * process sets or clears the three trailing fields together, so testing lastRead alone is
     * enough. By the noted widths, a first-generation block is 10 bytes and a second-generation
     * block is 17.
     */
    @Override
    public int getCount() {
        return cardInfo.getCount() + structureVersion.getCount() + cardIssueDate.getCount() +
                cardExpiry.getCount() + issuingNation.getCount() + issuingCode.getCount() + cardTypeCode.getCount()
                + (lastRead == null ? 0 : lastRead.getCount() + lastDownload.getCount() + extraInfo.getCount());
    }

    @Override
    public void process(byte[] bytes, int startOffset, Generation g) {
        this.cardInfo = new EquipmentType();
        this.cardInfo.process(bytes, startOffset, g);
        startOffset += this.cardInfo.getCount();

        this.structureVersion = new CardStructureVersion();
        this.structureVersion.process(bytes, startOffset, g);
        startOffset += this.structureVersion.getCount();

        // the remaining fields follow the generation given by the structure version
        Generation gx = structureVersion.getGeneration();

        // From here on the caller's g is ignored: fields are parsed with gx, which is null when
        // the version byte is neither 0 nor 1.
        this.cardIssueDate = new SizedIntValue(1);
        this.cardIssueDate.process(bytes, startOffset, gx);
        startOffset += this.cardIssueDate.getCount();

        this.cardExpiry = new SizedIntValue(1);
        this.cardExpiry.process(bytes, startOffset, gx);
        startOffset += this.cardExpiry.getCount();

        this.issuingNation = new SizedIntValue(2);
        this.issuingNation.process(bytes, startOffset, gx);
        startOffset += this.issuingNation.getCount();

        this.issuingCode = new SizedIntValue(2);
        this.issuingCode.process(bytes, startOffset, gx);
        startOffset += this.issuingCode.getCount();

        // Only FIRST gives a 1-byte code; SECOND and a null gx both give 2 bytes.
        int size = Generation.FIRST.equals(gx) ? 1 : 2;
        this.cardTypeCode= new SizedIntValue(size);
        this.cardTypeCode.process(bytes, startOffset, gx);
        startOffset += this.cardTypeCode.getCount();

        // second generation cards only
        if (Generation.SECOND.equals(gx)) {
            this.lastRead = new SizedIntValue(2);
            this.lastRead.process(bytes, startOffset, gx);
            startOffset += this.lastRead.getCount();

            this.lastDownload = new SizedIntValue(2);
            this.lastDownload.process(bytes, startOffset, gx);
            startOffset += this.lastDownload.getCount();

            this.extraInfo = new SizedIntValue(2);
            this.extraInfo.process(bytes, startOffset, gx);
            startOffset += this.extraInfo.getCount();
        } else {
            // These are cleared so getCount skips them, even when a reused instance earlier held a
            // second-generation block.
            this.lastRead = null;
            this.lastDownload = null;
            this.extraInfo = null;
        }
    }

    public EquipmentType getCardInfo() {
        return cardInfo;
    }
}
