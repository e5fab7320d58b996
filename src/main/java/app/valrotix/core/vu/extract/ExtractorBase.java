/*
 * Runs request and response exchanges with a device over the protocol and session supplied by the
 * superclass, and writes downloaded blocks to the session output stream. Retries come in layers.
 * sendCommand resends the same frame on CRC or busy errors. extractResponse joins split responses
 * and resends subpackets that fail the sequence check. extractWithRetry reconnects and widens
 * timeouts when no reply arrives. extractChecked repeats a request whose trailing signature is all
 * zero. Higher-level methods pick the download period, negotiate the baud rate, detect the
 * generation and walk through activity data day by day, while subclasses supply connect and
 * getSourceAddress.
 */
package app.valrotix.core.vu.extract;

import valrotix.data.Generation;
import app.valrotix.data2.ActivityRecord;
import app.valrotix.data2.TimeReal;
import valrotix.util.DataUtils;
import app.valrotix.core.device.ApduMessage;
import app.valrotix.core.vu.AppConfig;
import app.valrotix.core.device.DownloadSession;
import app.frames.AuthFrame;
import app.frames.ConfigFrame;
import app.frames.DataFrame;
import app.frames.FinalFrame;
import app.frames.Frame;
import app.frames.ResultFrame;
import b.c.a.a.j.session.Protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public abstract class ExtractorBase extends AppConfig {
    /**
     * Ordered from fastest to slowest and indexed in step with speedValues, so the two arrays must
     * keep the same length and order.
     */
    protected static final byte[][] speedCommands = {
            DataFrame.baud115200,
            DataFrame.baud57600,
            DataFrame.baud38400,
            DataFrame.baud19200,
            DataFrame.baud9600
    };

    /**
     * The byte given to the protocol's sendByte after the command at the same index has been
     * accepted, for example 6 after the 115200 command.
     */
    protected byte[] speedValues = {6, 5, 4, 3, 2};

    /**
     * The most consecutive resends sendCommand allows for one frame; with 10, the eleventh CRC
     * failure in a row is thrown.
     */
    protected int retryCount = 10;

    /** CRC errors and busy replies in a row for the frame that sendCommand is sending. */
    private int resends;

    public ExtractorBase(DownloadSession session) {
        super(session);
    }

    /**
     * An interrupt ends the sleep early and restores the thread's interrupt flag, so the caller
     * carries on without the full delay.
     */
    private void pause(long millis) {
        try {
            if (millis > 500) {
                log("INFO", "sleeping " + millis);
            }
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sends one request and returns its payload, or null when sendCommand returns null. Byte 3 of
     * a response is its length, and bytes 6-7 of a subpacket are its sequence number. Synchronized
     * so multi-packet exchanges from different threads cannot interleave.
     */
    private byte[] extractResponse(ApduMessage apduMessage, long readTimeout, long sendDelay) throws VuException, IOException {
        // apduMessage must be a Frame; any other ApduMessage fails here with ClassCastException.
        Frame frame = (Frame) apduMessage;
        synchronized (this) {
            byte[] response = sendCommand(frame, readTimeout, sendDelay);
            if (response == null) {
                return null;
            }
            // A 255 reply to a request that is not a FinalFrame takes the single-packet copy
            // below.
            int lengthByte = DataUtils.toUnsignedInt(response[3]);

            // a length of 255 means the response continues in further subpackets
            if (lengthByte == 255 && frame instanceof FinalFrame) {
                log("INFO", "response greater than 255, asking for more");
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                FinalFrame finalFrame = (FinalFrame) frame;
                // i is the expected subpacket sequence number, and retries is the number of
                // attempts left for the current subpacket.
                int i = 1;
                int retries = 3;
                boolean endBlock = false;
                do {
                    // Until the next subpacket is requested, these hold the current frame and
                    // number, so a failed check resends the request that produced the bad
                    // response.
                    FinalFrame retryFrame = finalFrame;
                    int retryIndex = i;
                    boolean continuous = false;
                    try {
                        checkContinuity(finalFrame.toBytes(), response, i);
                        continuous = true;

                        // The two subheader bytes are written once, ahead of the first payload,
                        // and only when the original frame is not final.
                        if (i == 1 && !finalFrame.isFinal()) {
                            joined.write(getSubheader(response));
                        }

                        // The payload runs from offset 8 up to, but not including, the last byte,
                        // so a 30-byte subpacket adds 21 bytes.
                        joined.write(response, 8, ((response.length - 8) - 1));

                        lengthByte = DataUtils.toUnsignedInt(response[3]);
                        // A length under 255 marks the last subpacket; continue falls through to
                        // the loop test and exits.
                        endBlock = lengthByte < 255;
                        if (endBlock) {
                            continue;
                        }
                        retryIndex = i + 1;
                        // The next request echoes byte 4 of the response with the new counter and
                        // keeps the final flag of the previous frame.
                        FinalFrame lastFrame = createSubCommand(finalFrame, response, retryIndex);
                        retryFrame = lastFrame;
                        log("INFO", "Subconfirm message created");
                        response = sendCommand(lastFrame, readTimeout, sendDelay);
                        i = retryIndex;
                        finalFrame = lastFrame;
                        // A subpacket that passes restores the budget, so a single subpacket must
                        // fail three times in a row before the method aborts.
                        retries = 3;
                    } catch (VuException e) {
                        // only a failed continuity check uses up the retries
                        if (continuous) {
                            retries = 3;
                        }
                        // Any other VuException, such as a CRC error or a busy reply that
                        // sendCommand has given up on, leaves the method unchanged.
                        if (e.getCode() != 1) {
                            throw e;
                        }
                        log("WARN", "Se produjo un error de continuidad en un subpaquete " + retries);
                        retries--;
                        if (retries <= 0) {
                            throw new VuException("error.extract.vu.continuityerror", (byte) 1);
                        }
                        // An exception from this resend is thrown outside the try and propagates
                        // out of extractResponse.
                        response = sendCommand(retryFrame, readTimeout, sendDelay);
                        i = retryIndex;
                        finalFrame = retryFrame;
                    }
                } while (!endBlock);
                return joined.toByteArray();
            }

            log("INFO", "copying response");
            // Strips the four header bytes and the last byte, so a 12-byte response yields 7 bytes
            // starting at offset 4.
            int length = (response.length - 4) - 1;
            byte[] dest = new byte[length];
            System.arraycopy(response, 4, dest, 0, length);
            log("INFO", "response copied");
            return dest;

        }
    }

    /**
     * Builds the request for the given activity id (2 for day data, 1 for the generation probe).
     * It is protected so a subclass can return a different frame.
     */
    protected FinalFrame createActivityCommand(int activityId, Long downloadDate, Byte type, Generation generation) {
        return new ConfigFrame(getSourceAddress(), activityId, downloadDate, generation);
    }

    /**
     * Builds the follow-up request for the given counter from byte 4 of the last response.
     */
    protected FinalFrame createSubCommand(FinalFrame frame, byte[] response, int counter) throws VuException {
        return new ResultFrame(getSourceAddress(), response[4], counter, frame.isFinal());
    }

    /**
     * fromDate is in epoch seconds. Each iteration requests one day and advances 86400 seconds in
     * the finally block, so a failed or empty day still moves the date on. A null result writes
     * nothing, and any exception is logged and that day is skipped.
     */
    protected void downloadDays(int quantityDays, Long fromDate, Generation gen) {
        Long startDate = fromDate;
        OutputStream outputStream = getSession().getOutputStream();
        for (int i = 0; i < quantityDays; i++) {
            try {
                byte[] data = extractActivity(startDate, gen);
                if (data != null) {
                    outputStream.write(data);
                }
            } catch (Exception e) {
                log("WARN", "Esquivamos el dia " + new Date(startDate.longValue() * 1000) + " por reiteracion de error!");
                log(null, e);
            } finally {
                startDate = new Long(startDate.longValue() + 86400);// 24*60*60 seconds = 1 day
            }
        }
    }

    protected abstract void connect(boolean reset) throws VuException, IOException;

    /**
     * Bytes 6 and 7 of the response must decode to counter. A mismatch throws code 1, which
     * extractResponse treats as retryable.
     */
    protected void checkContinuity(byte[] request, byte[] response, int counter) throws VuException {
        if (DataUtils.bytesToInt(response, 6, 2) != counter) {
            throw new VuException("error.extract.vu.continuityerror", (byte) 1);
        }
    }

    /**
     * Returns true when the last 128 bytes are all zero; the array must hold at least 128 bytes.
     */
    protected boolean isBlank(byte[] signature) {
            for (int i = signature.length - 128; i < signature.length; i++) {
                if (signature[i] != 0)
                    return false;
            }
        return true;
    }

    /**
     * Only NoResponseException leads to another attempt, and other errors propagate at once. With
     * retry false there is one attempt; otherwise there are up to ten, with a reconnect after each
     * failure. i is checked before each attempt, so the timeouts first grow on the fourth attempt
     * (i = 7): readTimeout gains 100 and sendDelay 200 then and on every later attempt.
     */
    public byte[] extractWithRetry(ApduMessage apduMessage, boolean retry) throws VuException, IOException {
        long readTimeout = Protocol.shortTimeout, sendDelay = Protocol.pollDelay;
        for (int i = 10; ; ) {

            if (i < 8) {
                readTimeout += 100;
                sendDelay += 200;
            }

            try {
                return extractResponse(apduMessage, readTimeout, sendDelay);
            } catch (NoResponseException e) {
                log("ERRO", "Error de no respuesta de VU " + i + ". TryRestart=" + retry);
                if (!retry)
                    throw e;
                i--;
                if (i == 0)
                    throw e;
                reconnect();
            }
        }
    }

    /**
     * readTimeout becomes the protocol timeout and sendDelay is slept before sending. CRC errors and
     * busy replies (0x21) resend the same frame with the same timeouts, up to retryCount times in a
     * row, after which the error propagates like any other status error.
     */
    protected byte[] sendCommand(Frame frame, long readTimeout, long sendDelay) throws VuException, IOException {
        byte[] response;
        log("INFO", "sending command with: t2=" + readTimeout + " and t3=" + sendDelay);
        // The timeout is set on the shared protocol and stays in force until the next sendCommand
        // changes it.
        getProtocol().setTimeout(readTimeout);

        pause(sendDelay);

        try {
            response = getProtocol().sendCommand(frame);
            // Frames without a length byte are returned without any status check.
            if (frame.hasLengthByte()) {
                frame.checkStatus(response);
                log("INFO", "response check ok");
            }
        } catch (CrcException e) {
            log("ERRO", "Error de CRC reintentamos la peticion...");
            if (resends++ >= retryCount) {
                throw e;
            }
            return sendCommand(frame, readTimeout, sendDelay);
        } catch (VuException vuException) {
            // -6 (0xFA, data not available) is rethrown straight away; extractActivity reads it as
            // a day with no data.
            if (vuException.getCode() != -6) {
                // A busy reply waits a further 50 ms, on top of sendDelay, before the resend.
                if (vuException.getCode() == (byte) 0x21 && resends++ < retryCount) {
                    log("ERRO", "eror de VU ocupada, reenviamos la peticion");
                    pause(50);
                    return sendCommand(frame, readTimeout, sendDelay);
                }
                throw vuException;
            } else {
                throw vuException;
            }
        } finally {
            // Every resend happens inside the catches above, so this runs once the whole row ends.
            resends = 0;
        }

        return response;
    }

    /**
     * Appends the verified block to the session stream. On any failure it reconnects and returns
     * null instead of throwing.
     */
    protected byte[] extract(FinalFrame finalFrame) throws Exception {
        return extractChecked(finalFrame, true, true);
    }

    /**
     * A blank signature triggers one repeat of the exchange, and a second blank result throws
     * error.extract.vu.signatureerror. With withContingency, every failure, that one and write
     * errors included, is logged and followed by a reconnect and a null return; without it, the
     * exception is rethrown.
     */
    protected byte[] extractChecked(FinalFrame finalFrame, boolean withContingency, boolean append) throws Exception {
        String message;
        OutputStream outputStream = getSession().getOutputStream();
        try {
            byte[] data = extractWithRetry(finalFrame, true);
            log("INFO", "Comprobando firma distinta de 0");
            if (!isBlank(data)) {
                message = "La firma era correcta";
            } else {
                log("INFO", "Error de firma, repetimos!!");
                data = extractWithRetry(finalFrame, true);
                log("INFO", "Comprobando firma distinta de 0 v2");
                if (!isBlank(data)) {
                    message = "Firma correcta en el reintento!!!";
                } else {
                    log("INFO", "Error de firma, fallo!!");
                    throw new Exception("error.extract.vu.signatureerror");
                }
            }
            log("INFO", message);
            if (append) {
                outputStream.write(data);
            }
            return data;
        } catch (Exception e) {
            log("ERRO", "Error extrayendo, reconectando..." + retryCount);
            log(null, e);
            if (withContingency) {
                log("ERRO", "Nos saltamos el bloque");
                reconnect();
                return null;
            }
            throw e;
        }
    }

    /**
     * Requests activity id 2 for the day that starts at downloadDate, given in epoch seconds.
     */
    protected byte[] extractActivity(Long downloadDate, Generation gen) throws VuException, IOException {
        byte[] response = null;
        try {
            String date = new Date(downloadDate.longValue() * 1000).toString();
            log("INFO", "Extrayendo actividad " + date);
            FinalFrame frame = createActivityCommand(2, downloadDate, null, gen);
            response = extractWithRetry(frame, true);
        } catch (VuException e) {
            // (byte) 0xFFFFFFFA is -6, meaning data not available, and 49 means request out of
            // range. Both mean the day has no data, so null is returned.
            if (e.getCode() == (byte) 0xFFFFFFFA || e.getCode() == 49) {
                log("WARN", "No hay datos para el dia: " + downloadDate);
                return response;
            }
            log("ERRO", "Error extrayendo actividades: " + e.getCode());
            throw e;
        }
        return response;
    }

    /**
     * Returns {Long start, Integer day count}. With explicit dates, the start is 1440 seconds
     * before startDate and the count is the whole days to endDate plus one. For example, a start
     * of 0 s and an end of 172800 s give a start of -1440 and 174240 / 86400 = 2, plus 1, for 3
     * days.
     */
    protected Object[] computeDownloadPeriod(byte[] card, String downloadType, Date startDate, Date endDate, Generation gen) throws Exception {
        if (startDate != null && endDate != null) {
            long fromSeconds = ((startDate.getTime() / 1000) - 1440);
            int numDays = (int) (((endDate.getTime() / 1000) - fromSeconds) / 60 / 60 / 24) + 1;
            return new Object[]{new Long(fromSeconds), new Integer(numDays)};
        }
        ActivityRecord activity = new ActivityRecord();
        // Parses the card bytes so the downloadable period, the last download and the current time
        // can be read below.
        activity.process(card, 2, gen);
        TimeReal minTime = activity.getDownloadablePeriod().getStartTime();
        TimeReal maxTime = activity.getDownloadablePeriod().getEndTime();
        TimeReal lastTime = activity.getLastDownload().getStartTime();
        log("INFO", "Current time: " + activity.getCurrentTime().getDate());
        log("INFO", "Min time: " + minTime.getDate());
        log("INFO", "Max time: " + maxTime.getDate());
        log("INFO", "Last time: " + lastTime.getDate());
        long startDownloadTimestamp;
        long currentTimeMillis;
        Date fromDate;
        if (downloadType.startsWith("LASTDOWNLOAD")) {
            // LASTDOWNLOAD needs a recorded last download, and its start is moved back by the same
            // 1440 as the explicit-date branch.
            if (lastTime.getTimestamp() == null) {
                throw new Exception("error.extract.vu.noinfolastdownload");
            }
            startDownloadTimestamp = lastTime.getTimestamp() - 1440;
            currentTimeMillis = System.currentTimeMillis();
            fromDate = lastTime.getDate();
        } else if (downloadType.startsWith("FULLDOWNLOAD")) {
            startDownloadTimestamp = minTime.getTimestamp();
            currentTimeMillis = System.currentTimeMillis();
            fromDate = minTime.getDate();
        } else {
            throw new Exception("error.extract.vu.noperioddefined");
        }
        // Counts whole days, in milliseconds, between fromDate and now, then adds two, so 5.5 days
        // gives 7.
        int numDays = (int) (((currentTimeMillis - fromDate.getTime()) / 1000) / 60 / 60 / 24);
        return new Object[]{new Long(startDownloadTimestamp), new Integer(numDays + 2)};
    }

    /**
     * Tries speedIndex and then each slower rate. For each rate it sends the rate command and an
     * AuthFrame without reconnect retries, then sends the matching byte to the chip. The first
     * success returns; if every rate fails, the method returns quietly after the last one. If the
     * protocol is not ready, nothing is sent.
     */
    protected void negotiateSpeed(int speedIndex) {
        if (getProtocol().isReady()) {
            while (speedIndex < speedCommands.length) {
                try {
                    log("INFO", "Intento de cambio de velocidad " + speedIndex);
                    ApduMessage frame = new DataFrame(getSourceAddress(), speedCommands[speedIndex]);

                    extractWithRetry(frame, false);
                    extractWithRetry(new AuthFrame(getSourceAddress()), false);

                    log("INFO", "vamos a configurar la velocidad en el chip");
                    getProtocol().sendByte(speedValues[speedIndex]);
                    log("INFO", "Conseguido cambio de velocidad " + speedIndex);
                    return;
                } catch (Exception e) {
                    log("ERRO", "Error setting speed: " + speedIndex);
                    log(null, e);
                    speedIndex++;
                }
            }
            return;
        }
        log("WARN", "no se puede negociar la velocidad");
    }

    /**
     * Returns bytes 4 and 5 of a response, which are written ahead of the joined subpacket
     * payloads.
     */
    protected byte[] getSubheader(byte[] data) {

        return new byte[]{data[4], data[5]};
    }

    protected void resetConnection() {
        reconnect();
    }

    /**
     * Probes with a second-generation request for activity id 1, which is not written to the
     * stream and is thrown on failure rather than reconnected. Any exception, a null reply or an
     * empty reply falls back to FIRST.
     */
    public Generation detectGeneration() {
        Generation gen = Generation.FIRST;
        try {
            log("INFO", "Checking generation");
            byte[] response = extractChecked(createActivityCommand(1, null, null, Generation.SECOND), false, false);
            if (response == null || response.length == 0) {
                log("INFO", "Gen2 return null or empty data so GEN1 established");
                return gen;
            }
            log("INFO", "Gen2 available, established");
            return Generation.SECOND;
        } catch (Exception e) {
            log("ERRO", "Error downloading resume in gen2 mode, back to gen1");
            log(null, e);
            return gen;
        }
    }

    /**
     * The address byte placed in every frame built here.
     */
    protected abstract byte getSourceAddress();

    protected void negotiateDefaultSpeed() {
        negotiateSpeed(0);
    }

    /**
     * Makes up to four connect(false) attempts, each after a 2.5 s pause; if all four fail, the
     * method returns without throwing.
     */
    protected void reconnect() {
        for (int i = 0; i < 4; i++) {
            try {
                pause(2500);
                log("WARN", "Intentando conectar");
                connect(false);
                return;
            } catch (Exception e) {
                log("ERRO", "Error, reconectado i=" + i);
            }
        }
    }
}
