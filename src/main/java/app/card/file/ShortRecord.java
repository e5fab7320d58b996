/*
 * A FixedLengthString fixed at two bytes, used as CardVehicleRecord's trailing field.
 */
package app.card.file;

import app.valrotix.data2.FixedLengthString;

public class ShortRecord extends FixedLengthString {
    public ShortRecord() {
        super(2);
    }
}
