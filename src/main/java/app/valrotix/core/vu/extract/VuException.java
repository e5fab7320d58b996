/*
 * An exception that carries a one-byte status code alongside a message key. The byte-only
 * constructor looks up the key through describeCode, and the message-only constructor leaves the
 * code at 0. Callers branch on getCode, for example 1 for a continuity error and 33 for a busy
 * device.
 */
package app.valrotix.core.vu.extract;

public class VuException extends Exception {
    /**
     * Stays 0 when the exception is built from a message alone, as CrcException is.
     */
    public byte code = 0;

    public VuException(byte code) {
        this(describeCode(code), code);
    }

    public VuException(String message) {
        super(message);
    }

    public VuException(String message, byte code) {
        super(message);
        this.code = code;
    }

    /**
     * The switch uses signed byte values, so codes above 127 appear as negatives: -6 is 0xFA, -109
     * is 0x93 and -110 is 0x92.
     */
    protected static String describeCode(byte code) {
        switch (code) {
            case 16:
                return "error.vu.code.generalReject";
            case 17:
                return "error.vu.code.serviceNotSupported";
            case 18:
                return "error.vu.code.subFunctionNotSupported";
            case 19:
                return "error.vu.code.incorrectMessageLengthOrInvalidFormat";
            case 20:
                return "error.vu.code.responseTooLong";
            case 33:
                return "error.vu.code.busyRepeatRequest";
            case 34:
                return "error.vu.code.conditionsNotCorrect";
            case 36:
                return "error.vu.code.requestSequenceError";
            case 49:
                return "error.vu.code.requestOutOfRange";
            case 51:
                return "error.vu.code.securityAccessDenied";
            case 53:
                return "error.vu.code.invalidKey";
            case 54:
                return "error.vu.code.exceededNumberOfAttempts";
            case 55:
                return "error.vu.code.requiredTimeDelayNotExpired";
            case 80:
                return "error.vu.code.requestNotAccepted";
            case 112:
                return "error.vu.code.uploadDownloadNotAccepted";
            case 113:
                return "error.vu.code.transferDataSuspended";
            case 114:
                return "error.vu.code.generalProgrammingFailure";
            case 115:
                return "error.vu.code.wrongBlockSequenceCounter";
            case 120:
                return "error.vu.code.requestCorrectlyReceived_ResponsePending";
            case 127:
                return "error.vu.code.serviceNotSupportedInActiveSession";
            case -6:
                return "error.vu.code.dataNotAvailable";
            case -109:
                return "error.vu.code.voltageTooLow";
            case -110:
                return "error.vu.code.voltageTooHigh";
            // An unmapped code produces its signed decimal value, so 0x99 gives
            // "UNKNOW_CODE_-103".
            default:
                return "UNKNOW_CODE_" + ((int) code);
        }
    }

    /**
     * The code is signed, which is why callers compare it with casts such as (byte) 0x21 or (byte)
     * 0xFFFFFFFA.
     */
    public byte getCode() {
        return this.code;
    }
}
