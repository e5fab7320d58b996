/*
 * Splits a one-byte card-slot status from an ActivityRecord into two four-bit slot codes and logs
 * a readable card type for each. All output goes through log, which writes only when extraction
 * debugging is on, sending Throwables to the error log and casting anything else to String.
 */
package app.valrotix.core.vu.extract;

import app.valrotix.data2.ActivityRecord;
import valrotix.util.DataUtils;
import valrotix.util.LoggerFactory;
import valrotix.vu.lib.extraction.AppConfig;

public class CardLogger {

    public static void logCardInfo(ActivityRecord record) {

        // The status is narrowed to one byte, so only its low eight bits count: the high nibble is
        // the Driver slot and the low nibble the Secondary slot.
        final byte data = (byte) record.getCardSlots().getSlotsStatus();
        log("INFO", "CardInfo: " + DataUtils.toHexByte(data));

        // The shift copies in sign bits from a negative byte, and masking with 0xF removes them,
        // so 0xA3 gives 0x0A rather than a negative value.
        byte driverSlot = (byte) ((data >> 4) & 0xF);
        byte secondarySlot = (byte) (data & 0xF);

        log("INFO", "Driver " + DataUtils.toHexByte(driverSlot));
        log("INFO", "Secondary " + DataUtils.toHexByte(secondarySlot));

        // Codes 0 to 4 mean no card, driver, test-centre, control and company card, and 5 to 15
        // log an unknown state. For example, 0x31 reports a control card in the Driver slot and a
        // driver card in the Secondary slot.
        switch (driverSlot) {
            case 0x00:
                log("INFO", "Driver: no hay tarjeta insertada");
                break;
            case 0x01:
                log("INFO", "Driver: hay una tarjeta de conductor");
                break;
            case 0x02:
                log("INFO", "Driver: hay una tarjeta de centro de ensayo");
                break;
            case 0x03:
                log("INFO", "Driver: hay una tarjeta de control");
                break;
            case 0x04:
                log("INFO", "Driver: hay una tarjeta de empresa");
                break;
            default:
                log("INFO", "Driver: estado desconocido");
                break;
        }

        switch (secondarySlot) {
            case 0x00:
                log("INFO", "Secondary: no hay tarjeta insertada");
                break;
            case 0x01:
                log("INFO", "Secondary: hay una tarjeta de conductor");
                break;
            case 0x02:
                log("INFO", "Secondary: hay una tarjeta de centro de ensayo");
                break;
            case 0x03:
                log("INFO", "Secondary: hay una tarjeta de control");
                break;
            case 0x04:
                log("INFO", "Secondary: hay una tarjeta de empresa");
                break;
            default:
                log("INFO", "Secondary: estado desconocido");
                break;
        }
    }

    /**
     * Logs nothing unless debug is enabled. message must be a String or a Throwable, and the tag is
     * ignored for Throwables.
     */
    public static void log(String tag, Object message) {
        // When the flag is off, nothing is formatted or passed to the logger.
        if (AppConfig.debugExtraction) {
            if (message instanceof Throwable) {
                LoggerFactory.getInstance().logError((Throwable) message);
            } else {
                LoggerFactory.getInstance().log(tag, (String) message);
            }
        }
    }
}
