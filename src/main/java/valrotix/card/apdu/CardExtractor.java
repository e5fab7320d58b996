/*
 * Reads a card's files one by one and streams each file, plus its signature for signed files, to
 * the session output as tagged records. extract opens the connection and reads two fixed files. It
 * then selects the first-generation application and reads its file list. Next it tries the
 * second-generation application and reads that list only if selection succeeds. Finally it writes
 * the current time to the last-download file, and the connection is closed whether or not any step
 * throws. After each command the status words are checked, and any status the read loop does not
 * handle becomes a VuException carrying the hex status and its looked-up message.
 */
package valrotix.card.apdu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import valrotix.card.AppConfig;
import app.valrotix.core.vu.extract.VuException;
import valrotix.data.Generation;
import valrotix.util.DataUtils;

public class CardExtractor extends AppConfig {

    public CardExtractor(CardSession session) {
        super(session);
    }

    // one step per file and per 255-byte chunk, two more for a signed file
    private int computeListSize(List<FileEntry> files) {
        int steps = 0;

        for (int i = 0; i < files.size(); i++) {
            FileEntry entry = files.get(i);
            steps++;

            // Compound assignment narrows the double back to int. For example, size 1728 gives
            // 1728 / 255.0 = 6.78, rounded up to 7 chunk steps.
            steps += Math.ceil(entry.getSize() / 255.0D);

            if (entry.isSigned()) {
                steps++;
                steps++;
            }
        }

        return steps;
    }

    /**
     * Reads every listed file of one generation in list order, so record order in the output
     * follows FileTable.
     */
    private void writeFileList(OutputStream output, Generation generation) throws VuException, IOException {
        List<FileEntry> files = FileTable.listFiles(generation);

        // Set before the loop. The counts match the progress reports made inside it: one per file
        // in extractFileWithSignature, one per chunk in readBinaryChunks, and two more per signed
        // file.
        setTotalSteps(3 + computeListSize(files));

        for (int i = 0; i < files.size(); i++) {
            FileEntry entry = files.get(i);
            extractFileForGeneration(output, entry, generation);
        }
    }

    /**
     * Selects the last-download file and overwrites its first four bytes, at offset 00 00, with
     * the current time from DataUtils.toBytes4.
     */
    private void updateExtractionDate(Generation generation) throws VuException, IOException {
        selectAndRead(FileTable.LAST_DOWNLOAD_ID);
        // Seconds since the epoch, narrowed from long to int.
        int time = (int) (System.currentTimeMillis() / 1000);
        UpdateBinaryCommand cmd = new UpdateBinaryCommand(new byte[]{0, 0}, DataUtils.toBytes4(time));
        checkResponse(getTransport().send(cmd));
    }

    // 0x6C: wrong length, SW2 holds the length the card can return
    protected byte handleStatus(byte sw1, byte sw2) throws WrongLengthException, WrongParametersException, VuException {
        if (sw1 == 0x6c) {
            return sw2;
        } else if ((sw1 == 0x67) && (sw2 == 0)) {
            throw new WrongLengthException();
        } else if ((sw1 == 0x6b) && (sw2 == 0)) {
            throw new WrongParametersException();
        } else {
            // 90 00 passes throwOnError and falls through to return 0, which tells
            // readBinaryChunks that no re-read is needed. Every other status is thrown as
            // VuException.
            throwOnError(sw1, sw2);
        }

        return 0;
    }

    /**
     * Forces a hex string to exactly two characters: short strings are left-padded with zeros and
     * long ones keep their last two. For example, Integer.toHexString of byte 0x90 sign-extends to
     * ffffff90, which is trimmed to 90, while 5 becomes 05. Null is returned unchanged.
     */
    protected String padHex(String hex) {
        if (hex != null) {
            if (hex.length() < 2) {
                while (hex.length() != 2) {
                    hex = "0" + hex;
                }
            } else if (hex.length() > 2) {
                hex = hex.substring(hex.length() - 2);
            }
        }

        return hex;
    }

    @Override
    public void extract() throws VuException, IOException {
        try {
            getConnection().open();
            OutputStream output = getSession().getOutputStream();
            // Total for the fixed steps reported before writeFileList sets its own.
            setTotalSteps(11);

            reportProgress("message.extract.sc.tcic", null, 1);
            String message = null;

            // A missing card first shows up on this read. Depending on the message, the failure is
            // either logged and replaced by the error.extract.sc.nocard key, or rethrown as is.
            try {
                extractFileForGeneration(output, FileTable.TCIC_FILE, Generation.FIRST);
            } catch (VuException | IOException ex) {
                message = ex.getMessage();

                if ((message != null) && message.startsWith("")) {
                    logError(null, ex);
                    throw new VuException("error.extract.sc.nocard");
                } else {
                    throw ex;
                }
            }

            reportProgress("message.extract.sc.tcicc", null, 1);
            extractFileForGeneration(output, FileTable.TCICC_FILE, Generation.FIRST);

            reportProgress("message.extract.sc.cardtype", null, 1);

            log("INFO", "Moving to G1");
            SelectGenerationCommand selGeneration = new SelectGenerationCommand(Generation.FIRST);
            // A card that rejects first-generation selection aborts the whole extraction here.
            checkResponse(getTransport().send(selGeneration));

            writeFileList(output, Generation.FIRST);

            log("INFO", "Moving to G2");
            selGeneration = new SelectGenerationCommand(Generation.SECOND);
            ApduResponse response = getTransport().send(selGeneration);

            boolean secondGenOk = true;

            // A rejected second-generation selection is logged but not fatal, so the card is then
            // extracted as first-generation only.
            try {
                checkResponse(response);
            } catch (Exception e) {
                log("ERRO", "La tarjeta no es de segunda generacion");
                logError("ERRO", e);
                secondGenOk = false;
            }

            if (secondGenOk) {
                // we're on gen2 !
                log("INFO", "Extrayendo segunda generacion");

                writeFileList(output, Generation.SECOND);
            }

            // Runs last, after all data is streamed, and any failure is only logged so the
            // extraction still completes.
            try {
                updateExtractionDate(Generation.FIRST);
            } catch (Exception e) {
                logError("error actualizando fecha de extraccion", e);
            }
        } finally {
            getConnection().close();
        }
    }

    /**
     * Any status other than 90 00 raises VuException.
     */
    protected void checkResponse(ApduResponse resp) throws VuException {
        throwOnError(resp.getSw1(), resp.getSw2());
    }

    /**
     * Writes the file body as a record of type binData. For signed files it then selects the file
     * again, reads the signature and writes it as a record of type binSignature.
     * extractFileForGeneration chooses types 0 and 1 for the first generation and 2 and 3 for the
     * second.
     */
    protected void extractFileWithSignature(OutputStream output, FileEntry entry,
                                            byte binData, byte binSignature, Generation generation) throws VuException,
            IOException {

        selectAndRead(entry.getFileId());
        reportProgress("message.extract.sc.data", null, 1);

        writeRecord(output, entry, readBinaryChunks(entry.getSize()), binData);

        if (entry.isSigned()) {
            log("INFO", "FILE: " + entry.getDescription() + " is SIGNED, locating");
            selectAndRead(entry.getFileId());
            reportProgress("message.extract.sc.data", null, 1);

            log("INFO", "FILE: " + entry.getDescription() + " is SIGNED, reading");

            byte[] signature = readSignature(generation);

            reportProgress("message.extract.sc.data", null, 1);
            writeRecord(output, entry, signature, binSignature);
        }
    }

    public void extractFileForGeneration(OutputStream output, FileEntry entry, Generation generation)
            throws VuException, IOException {
        log("INFO", "EXTRACTING FILE: " + entry.getDescription());
        if (Generation.SECOND.equals(generation)) {
            extractFileWithSignature(output, entry, (byte) 2, (byte) 3, generation);
        } else {
            extractFileWithSignature(output, entry, (byte) 0, (byte) 1, generation);
        }
    }

    /**
     * Record layout: two-byte file id, one record-type byte, data length as two bytes from
     * DataUtils.toBytes, then the data. For example, a 10-byte body of file 05 01 with type 0
     * takes 2 + 1 + 2 + 10 = 15 bytes.
     */
    protected void writeRecord(OutputStream output, FileEntry entry, byte[] data, byte recordType) throws IOException {
        try {
            log("INFO", "writing data for " + entry.getDescription() + " (" + DataUtils.toHexString(entry.getFileId()) + ")");
            output.write(entry.getFileId());
            output.write(recordType);
            output.write(DataUtils.toBytes(data.length, 2));
            output.write(data, 0, data.length);
        } catch (Exception e) {
            logError(null, e);
            // The download would be incomplete: the extraction fails.
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Sends the certificate command and then a signature request. For the first generation the
     * expected length is fixed at 128. For later generations 64, 96 and 128 are tried in order and
     * the first accepted length is used. The result is the raw reply body after
     * DataUtils.stripPadding.
     */
    protected byte[] readSignature(Generation generation) throws VuException, IOException {
        CertificateCommand certCmd = new CertificateCommand();
        ApduResponse response = getTransport().send(certCmd);
        checkResponse(response);

        if (!Generation.FIRST.equals(generation)) {
            boolean valid = false;
            for (int i = 0; i < SignatureCommand.SIGN_SIZES.length; i++) {
                SignatureCommand signCommand = new SignatureCommand(SignatureCommand.SIGN_SIZES[i]);
                response = getTransport().send(signCommand);
                try {
                    checkResponse(response);
                    valid = true;
                    break;
                } catch (Exception e) {
                    log("INFO", "Invalid sign size " + SignatureCommand.SIGN_SIZES[i] + e.getMessage());
                }
            }

            // When every length was refused, the last reply is checked again so that its status is
            // thrown.
            if (!valid) {
                checkResponse(response);
            }
        } else {
            SignatureCommand signCommand = new SignatureCommand(128);
            response = getTransport().send(signCommand);
            checkResponse(response);
        }

        return DataUtils.stripPadding(response.getRawBody());
    }

    /**
     * Selects a two-byte file id and returns the reply data once the status is checked.
     */
    protected byte[] selectAndRead(byte[] fileId) throws VuException, IOException {
        SelectFileCommand selectCommand = new SelectFileCommand(fileId);
        ApduResponse response = getTransport().send(selectCommand);
        checkResponse(response);

        return response.getData();
    }

    protected void throwOnError(byte sw1, byte sw2) throws VuException {
        // 0x90 must be cast, because a byte holding it is negative (-112). Without the cast, every
        // reply would count as an error.
        if ((sw1 != (byte) 0x90) || (sw2 != 0x00)) {
            String msg = StatusWords.lookup(sw1, sw2);
            // The message is the bracketed pair from padHex followed by the lookup text. A status
            // with neither an exact nor a first-byte entry makes lookup return null, so the word
            // null is appended.
            throw new VuException("[" + padHex(Integer.toHexString(sw1)) + " " + padHex(Integer.toHexString(sw2))
                    + "] " + msg);
        }
    }

    /**
     * Reads size bytes from increasing offsets in windows of up to 255, appending each reply's
     * data. For example, size 600 reads 255 at 0, 255 at 255, then 90 at 510. A size of 0 sends
     * nothing and returns an empty array.
     */
    protected byte[] readBinaryChunks(int size) throws VuException, IOException {

        boolean shrinked = false;
        int incrementBase = 255;
        int i = 0;
        int window = incrementBase;

        // Initial capacity is size plus two per chunk; for 600 that is 600 + (2 + 1) * 2 = 606.
        // The buffer grows past this if needed.
        int capacity = size + ((size / incrementBase + 1) * 2);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream(capacity);

        for (i = 0; i < size; i += window) {
            int len;
            if (size > (i + window)) {
                len = window;
            } else {
                len = size - i;
            }

            // The offset travels as P1 and P2 through ReadBinaryCommand.
            byte[] offset = DataUtils.toBytes2(i);

            ReadBinaryCommand readBinCmd = new ReadBinaryCommand(offset, len);
            ApduResponse response = getTransport().send(readBinCmd);

            reportProgress("message.extract.sc.data", null, 1);

            byte sw1 = response.getSw1();
            byte sw2 = response.getSw2();

            try {
                byte remain = handleStatus(sw1, sw2);

                // A 6C status means the card offers fewer bytes than requested. The same offset is
                // read again with SW2 as the length, that data is kept, and reading stops.
                if (remain != 0) {
                    readBinCmd = new ReadBinaryCommand(offset, remain);
                    response = getTransport().send(readBinCmd);

                    handleStatus(response.getSw1(), response.getSw2());
                    try {
                        buffer.write(response.getData());
                    } catch (IOException e) {
                    }

                    break;
                }
            } catch (WrongLengthException e) {
                // retry the same offset reading one byte at a time
                if (!shrinked) {
                    log("WARN", ">>> Too much offset, i = " + i + ", window = " + window);
                    // The loop's i += window then adds 1, undoing this decrement, so the next pass
                    // reads at the same offset. The window stays at 1 for the rest of the file,
                    // and a second 67 00 ends the read.
                    i--;
                    shrinked = true;
                    window = 1;
                } else {
                    break;
                }

                continue;
            } catch (WrongParametersException e) {
                logError(null, e);
                break;
            }

            // Normal path: the reply data is appended and the loop advances by the current window.
            try {
                buffer.write(response.getData());
            } catch (IOException e) {
            }
        }

        return buffer.toByteArray();
    }

    /**
     * Casts the session connection, which must be an ApduTransport or this throws
     * ClassCastException.
     */
    public ApduTransport getTransport() {
        return (ApduTransport) getConnection();
    }

    /**
     * Raised by handleStatus for 67 00. readBinaryChunks answers it by dropping to one-byte reads.
     */
    public static class WrongLengthException extends Exception {
    }

    /**
     * Raised by handleStatus for 6B 00. readBinaryChunks stops reading on it.
     */
    public static class WrongParametersException extends Exception {
    }
}
