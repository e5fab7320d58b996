package com.callatec.smartcard.reader;

import android.content.Context;

import app.valrotix.core.device.ApduMessage;
import valrotix.card.apdu.Apdu;
import valrotix.card.apdu.ApduResponse;
import valrotix.card.apdu.ApduTransport;

import com.acs.smartcard.ReaderException;

import java.io.IOException;

/**
 * Adapts UsbCardReader to ApduTransport. send and transmit build ISO 7816-4 command APDUs and pass
 * them to the reader.
 */
public class SmartCardChannel extends UsbCardReader implements ApduTransport {

    /**
     * How long open() waits for a card in the reader.
     */
    private long timeout;

    public SmartCardChannel(Context context) throws IOException {
        super(context);
    }

    /**
     * Waits for a card, then powers it (warm reset) and sets T=1.
     */
    @Override
    public void open() throws IOException {
        try {
            waitForSlot(timeout);
        } catch (ReaderException e) {
            throw new IOException(e.getMessage(), e);
        }
        initialize();
    }

    /**
     * Check that the specified offset and length fit into the array.
     *
     * @throws IllegalArgumentException if (offset < 0) || (length < 0) ||
     * (offset + length > array.length)
     */
    private void checkBounds(byte[] array, int offset, int length) {
        if ((offset < 0) || (length < 0)) {
            throw new IllegalArgumentException(
                    "Offset and length must not be negative");
        }

        if (array == null) {
            if ((offset != 0) && (length != 0)) {
                throw new IllegalArgumentException(
                        "offset and length must be 0 if array is null");
            }
        } else {
            // not necessary to check for offset < 0 and length < 0 since that
            // is done already
            if (offset > array.length - length) {
                // Reached when offset + length > array.length. The test subtracts instead of
                // adding, so a large offset plus length cannot overflow int and slip through.
                throw new IllegalArgumentException(
                        "Offset plus length exceed array size");
            }
        }
    }

    /**
     * Bytes 0 to 3 are CLA, INS, P1 and P2. Each value is cast to byte, so only its low 8 bits are
     * kept.
     */
    private void writeHeader(byte[] command, int cla, int ins, int p1, int p2) {
        command[0] = (byte) cla;
        command[1] = (byte) ins;
        command[2] = (byte) p1;
        command[3] = (byte) p2;
    }

    /**
     * Build a command APDU from the given parameters.
     *
     * We support ne = 0 (no expected response) and ne = 256 for short length
     * encoding as well as ne = 65536 for extended length encoding. These values
     * represent maximum values and will be converted to the proper encoding
     * transparently (Ne := 0 for short form and Ne := 0000 for extended form).
     */
    private byte[] buildCommand(int cla, int ins, int p1, int p2,
            byte[] data, int dataOffset, int dataLength, int ne) {
        checkBounds(data, dataOffset, dataLength);
        // An extended Lc has two bytes, so 65535 is the largest data length.
        if (dataLength > 65535) {
            throw new IllegalArgumentException("dataLength is too large");
        }
        if (ne < 0) {
            throw new IllegalArgumentException("ne must not be negative");
        }
        if (ne > 65536) {
            throw new IllegalArgumentException("ne is too large");
        }
        byte[] command;
        // Case 2: no data, response expected. Example: ne = 0 gives 4 bytes; ne = 256 gives 5
        // bytes with Le = 00.
        if (dataLength == 0) {
            // case 1
            if (ne == 0) {
                // no expected response, we are done
                command = new byte[4];
                writeHeader(command, cla, ins, p1, p2);
                return command;
            } else if (ne <= 256) {
                // short encoding
                byte le = (ne != 256) ? (byte) ne : 0;
                command = new byte[5];
                writeHeader(command, cla, ins, p1, p2);
                command[4] = le;
                return command;
            } else {
                // extended encoding
                byte le1;
                byte le2;
                // An extended Le of 00 00 stands for 65536.
                if (ne == 65536) {
                    le1 = 0;
                    le2 = 0;
                } else {
                    // ne = 300 gives command[4] = 00, which marks extended form, then Le = 01 2C.
                    le1 = (byte) (ne >> 8);
                    le2 = (byte) (ne);
                }
                command = new byte[7];
                writeHeader(command, cla, ins, p1, p2);
                command[5] = le1;
                command[6] = le2;
                return command;
            }
        }
        // case 2s
        // ok for T=0
        // case 2e, error ne = 0 according to table 5 (but not 6 ...)
        if (ne == 0) {
            // Case 3: data, no response expected. Example: 300 data bytes give the header, 00, Lc
            // 01 2C, then the data, 307 bytes in total.
            if (dataLength <= 255) {
                command = new byte[5 + dataLength];
                writeHeader(command, cla, ins, p1, p2);
                command[4] = (byte) dataLength;
                System.arraycopy(data, dataOffset, command, 5, dataLength);
                return command;
            } else {
                command = new byte[7 + dataLength];
                writeHeader(command, cla, ins, p1, p2);
                command[4] = 0;
                command[5] = (byte) (dataLength >> 8);
                command[6] = (byte) dataLength;
                System.arraycopy(data, dataOffset, command, 7, dataLength);
                return command;
            }
        }

        // cases 3s and 4s
        // ok for T=0
        // cases 3e and 4e, error ne = 0 according to table 5 (but not 6 ...)
        if ((dataLength <= 255) && (ne <= 256)) {
            // Short form applies only when both Lc and Le fit. Example: 10 data bytes with ne =
            // 256 give 16 bytes, ending in Le = 00.
            command = new byte[6 + dataLength];
            writeHeader(command, cla, ins, p1, p2);
            command[4] = (byte) dataLength;
            System.arraycopy(data, dataOffset, command, 5, dataLength);
            command[command.length - 1] = (ne != 256) ? (byte) ne : 0;
            return command;
        } else {
            // extended form
            // cases 3e and 4e
            command = new byte[9 + dataLength];
            // If either length needs extended form, both are encoded extended. Example: 10 data
            // bytes with ne = 300 give 00 00 0A, the data, then 01 2C.
            writeHeader(command, cla, ins, p1, p2);
            command[4] = 0;
            command[5] = (byte) (dataLength >> 8);
            command[6] = (byte) (dataLength);
            System.arraycopy(data, dataOffset, command, 7, dataLength);
            // For ne = 65536 the two Le bytes stay 00 00 from array initialisation.
            if (ne != 65536) {
                command[command.length - 2] = (byte) (ne >> 8);
                command[command.length - 1] = (byte) (ne);
            }
            return command;
        }
    }

    @Override
    public ApduResponse send(Apdu apdu) throws IOException {
        try {
            byte cla = apdu.getCla();
            byte ins = apdu.getIns();
            byte p1 = apdu.getP1();
            byte p2 = apdu.getP2();
            byte[] data = apdu.getData();
            // A null data array is sent as length 0. The APDU's Le is used as ne, so 0 means no
            // response is expected.
            byte[] command = buildCommand(cla, ins, p1, p2,
                    data, 0, data == null ? 0 : data.length, apdu.getLe());

            // A negative slot makes transceive send the command without a slot number.
            byte[] responseBytes = transceive(-1, command);
            return new com.callatec.core.card.smartcard.ApduResponse(responseBytes);
        } catch (Throwable ex) {
            // Every Throwable, including IllegalArgumentException from buildCommand and reader
            // exceptions, reaches callers as IOException.
            throw new IOException(ex);
        }
    }

    @Override
    public void setChannel(byte channel) {

    }

    @Override
    public void setTimeout(long millis) {
        timeout = millis;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public byte[] transmitRaw(byte[] data, boolean expectReply) {
        return null;
    }

    @Override
    public void setDelay(long millis) {

    }

    @Override
    public byte[] transmit(ApduMessage message) throws IOException {

        // message must be an Apdu; any other type throws ClassCastException here, outside send's
        // wrapping.
        Apdu apdu = (Apdu) message;

        // The raw body still ends with SW1 and SW2.
        return send(apdu).getRawBody();
    }

}
