/*
 * Opens a Bluetooth RFCOMM session to a device the user picks, and moves framed bytes over it for
 * BaseSession. openSession asks for Bluetooth to be enabled and for a device through activity
 * results, and blocks until onActivityResult notifies it. It then connects the socket and starts a
 * looper thread that performs every write. Payloads go out through writeRaw and control codes
 * through translateCommand; both end in sendMessage, which hands the bytes to the looper thread
 * and waits for the write. A read thread splits the input stream into frames of a type byte and
 * two length bytes, and dispatchReceived routes data frames to the data buffer and control replies
 * to the master buffer, where the read methods and translateCommand take them.
 */
package com.callatec.android.extractor.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import valrotix.vu.lib.extraction.AppConfig;
import app.valrotix.core.vu.extract.NoResponseException;
import b.c.a.a.j.session.BaseSession;
import valrotix.util.DataUtils;

import com.callatec.report.ActivityResultListener;
import com.callatec.report.ResultListenerRegistry;
import com.callatec.bluetooth.BluetoothSocketAdapter;
import com.callatec.bluetooth.RfcommSocketConnection;
import com.callatec.bluetooth.SocketConnection;
import com.callatec.transport.PipeInputStream;
import com.callatec.transport.ProtocolConnection;
import com.callatec.log.LogManager;
import com.callatec.res.StringResourceIds;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BluetoothConnection extends BaseSession implements
        ActivityResultListener, Runnable {

    /**
     * 
     * Unique UUID for this application
     * 
     */
    private static final UUID SPP_UUID = UUID
            .fromString("3ce255c0-210a-11e0-ac64-0800200c9a66");

    /**
     * 
     * Member fields
     * 
     */
    private final Activity activity;
    /**
     * Monitor that openSession waits on while the enable request is shown. onActivityResult
     * notifies it for request code 3 whatever the result, so openSession checks isEnabled again
     * afterwards.
     */
    private final Object enableLock = new Object();
    /**
     * Monitor for the device picker (request code 2). connectSocket waits on it, and
     * onActivityResult notifies it after setting device, or after leaving device null on cancel or
     * a bad address.
     */
    private final Object deviceLock = new Object();
    /**
     * Written on the thread that delivers activity results and read by connectSocket after its
     * wait; null after the wait means no device was chosen.
     */
    private BluetoothDevice device;
    /**
     * Socket streams set at the end of connectSocket. The read thread reads inputStream, the
     * looper thread writes outputStream, and disconnect nulls both.
     */
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Created anew in each openSession after the socket connects. Frames of types 0x01 and 0x02
     * land in dataBuffer, and control replies land in masterBuffer.
     */
    private PipeInputStream dataBuffer;
    private PipeInputStream masterBuffer;
    /**
     * Set by the looper thread in run once its Looper is prepared. It is volatile because
     * openSession polls it from another thread, and sendMessage treats null as not connected.
     */
    private volatile Handler handler;
    /** A write that failed on the handler thread, thrown by sendMessage to the sender. */
    private volatile Throwable sendFailure;
    private Thread readThread;
    private SocketConnection socket;
    /**
     * Set by translateCommand (codes 0x08, 0x09 and 0x0A set it, 0x02 to 0x07 clear it) and reset
     * by openSession; writeRaw picks the frame type byte from it.
     */
    private boolean fastMode = false;

    /**
     * Rejects an activity that is not a ResultListenerRegistry at once, since openSession casts it
     * to register for activity results.
     */
    public BluetoothConnection(Activity activity) {
        if (!(activity instanceof ResultListenerRegistry))
            throw new RuntimeException(
                    "Activity must implements IOnActivityResultActivity");
        this.activity = activity;
    }

    /**
     * Control codes exchanged over the master channel. They double as frame type bytes, so
     * dispatchReceived routes incoming frames of types 0x03 to 0x0A to the master buffer.
     */
    private static final Byte ADAPTER_REESTABLECIDO = (byte) 0x02;

    private static final Byte SPEED9600 = (byte) 0x03;

    private static final Byte SPEED19200 = (byte) 0x04;

    private static final Byte SPEED38400 = (byte) 0x05;

    private static final Byte SPEED57600 = (byte) 0x06;

    private static final Byte SPEED115200 = (byte) 0x07;

    private static final Byte SPEED128000 = (byte) 0x08;

    private static final Byte OUTLINE_REESTABLECIDA = (byte) 0x09;

    private static final Byte ADAPTER_RESET = (byte) 0x0A;

    // Translation of commands into the codes sent through the master channel
    static final Map<Byte, Byte> translationMap =
            new HashMap<Byte, Byte>();
    static {
        // Each command maps to the code actually sent; for example, command 0x02 goes out as 0x03
        // and the reply must echo 0x03. The keys are Byte objects, and translateCommand's
        // autoboxed command[0] finds them by value.
        translationMap.put(ADAPTER_REESTABLECIDO, SPEED9600);
        translationMap.put(SPEED9600, SPEED19200);
        translationMap.put(SPEED19200, SPEED38400);
        translationMap.put(SPEED38400, SPEED57600);
        translationMap.put(SPEED57600, SPEED115200);
        // Commands 0x01, 0xFD and 0xFE all send 0xFE, and the first byte queued for a frame of
        // type 0xFE is what the reply check compares.
        translationMap.put((byte) 0x01, (byte) 0xFE);
        translationMap.put((byte) 0xFE, (byte) 0xFE);
        translationMap.put((byte) 0xFD, (byte) 0xFE);
        // Not read by translateCommand, which returns command 0x08 before any lookup.
        translationMap.put((byte) 0x08, null);
        translationMap.put(OUTLINE_REESTABLECIDA, OUTLINE_REESTABLECIDA);
        translationMap.put(ADAPTER_RESET, ADAPTER_RESET);
        translationMap.put(SPEED115200, SPEED128000);
    }

    /**
     * Frame type bytes that writeRaw chooses from fastMode; dispatchReceived routes both types
     * back into the data buffer.
     */
    private static byte normalHeader = (byte) 0x01;

    private static byte fastHeader = (byte) 0x02;

    /**
     * Routes a received frame to the buffer matching its type.
     */
    private void dispatchReceived(byte[] header, byte[] buffer) {
        log("INFO", "<-- " + DataUtils.toHexString(header) + " "
                + DataUtils.toHexString(buffer));
        PipeInputStream target = null;
        switch (header[0]) {
        case 0x01:
        case 0x02:
            target = dataBuffer;
            break;
        case (byte) 0xFE:
            target = masterBuffer;
            break;
        // For control code frames, the type byte alone is queued as the reply and any payload is
        // dropped; a frame of type 0x03 puts the single value 3 into the master buffer.
        case 0x08:
        case 0x03:
        case 0x04:
        case 0x05:
        case 0x06:
        case 0x07:
        case 0x09:
        case 0x0A:
            masterBuffer.addChunk(new byte[] { header[0] });
            return;
        // Unknown types are logged and their payload is discarded. The read loop has already
        // consumed the whole frame, so the next frame still starts at its own first byte.
        default:
            log("ERRO",
                    "ERRRRRRRROR ha llegado un " + header[0]
                            + " como tipo de buffer!!!!!!!!!!!!!!!!!!!!");
            return;
        }
        target.addChunk(buffer);
    }

    /**
     * Blocks until the picker activity returns, so it must not run on the thread that delivers
     * onActivityResult.
     */
    private void connectSocket() throws IOException, InterruptedException {
        // Cleared before the picker opens, so that a device from an earlier session cannot pass
        // the null check below.
        device = null;
        synchronized (this.deviceLock) {

            // The picker is started while deviceLock is held, and onActivityResult needs the same
            // lock to notify, so the notify cannot come before this thread is waiting.
            BluetoothDeviceListActivity_.builder(activity).startForResult(2);
            this.deviceLock.wait();
        }
        if (device == null)
            throw new IOException(activity
                    .getString(StringResourceIds.bt_not_device_selected));

        // Get a BluetoothSocket for a connection with the
        // given BluetoothDevice
        BluetoothSocket btSocket =
                device.createInsecureRfcommSocketToServiceRecord(
                        SPP_UUID);
        this.socket = new BluetoothSocketAdapter(btSocket);

        log("INFO", "BEGIN mConnectThread");

        // Cancel any running discovery before connecting
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

        try {
            // This is a blocking call and will only return on a
            // successful connection or an exception
            socket.connect();
        }
        catch (IOException e) {
            // Retry through the RFCOMM fallback connection
            try {
                // Second attempt through RfcommSocketConnection, built over the same underlying
                // socket after a 500 ms pause. If that also fails, the socket is closed and the
                // first IOException is kept as the cause.
                socket = new RfcommSocketConnection(socket.getSocket());
                Thread.sleep(500);
                socket.connect();
            } catch(Exception e1) {
                try {
                    socket.close();
                } catch (IOException e2) {
                    log("ERRO",
                            "unable to close() socket during connection failure");
                    log(null, e2);
                }
                throw new IOException(
                        activity
                                .getString(StringResourceIds.e_connecting_bt_socket),
                        e);
            }
        }

        // The streams are taken only after a successful connect; the read thread started later in
        // openSession reads from inputStream.
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();

        log("INFO", "END mConnectThread");
    }

    /**
     * Empties the data and master buffers.
     */
    private void clearBuffers() {
        // Failures are logged, not thrown, so translateCommand goes on with its send even if a
        // reset fails.
        try {
            log("INFO", "clear buffer");
            this.dataBuffer.reset();
            this.masterBuffer.reset();
            log("INFO", "buffer cleared");
        }
        catch(Exception e) {
            log(null, e);
        }

    }

    /**
     * Read 1 byte from the buffer specified.
     * 
     * If timeout is activated this can throw a
     * {@link NoResponseException} if there is no
     * data available in the buffer.
     */
    public int readFrom(BufferType bufferType)
            throws NoResponseException {
        // Any type other than DATA, including null, reads the master buffer. translateCommand
        // treats a negative result as no reply.
        PipeInputStream target = (bufferType == BufferType.DATA ? dataBuffer
                : masterBuffer);
        return target.read();
    }

    public int readFrom(BufferType bufferType, byte[] buffer, int offset,
            int length) throws IOException {
        PipeInputStream target = (bufferType == BufferType.DATA ? dataBuffer
                : masterBuffer);
        return target.read(buffer, offset, length);
    }

    /**
     * BaseSession's bulk read hook, always served from the data buffer and never from control
     * replies.
     */
    @Override
    protected int readInto(byte[] buffer, int offset, int length)
            throws IOException {

        return this.readFrom(BufferType.DATA, buffer, offset, length);
    }

    @Override
    public void sendByte(byte speed) throws IOException {
        // With the protocol disabled, the code is only logged. Otherwise it goes through
        // translateCommand and waits for the echo, so a mismatch or silence surfaces here as an
        // IOException.
        if (ProtocolConnection.enabled) {
            this.processCommand(new byte[] { speed }, true);
        } else {
            log("INFO", "Se ignora la configuracion de velocidad");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("INFO", "onActivityResult " + resultCode);
        switch (requestCode) {
        // Request code 3 is the enable request started in openSession.
        case 3:
            synchronized (this.enableLock) {
                this.enableLock.notify();
            }
            break;
        // Request code 2 is the device picker started in connectSocket.
        case 2:
            if (resultCode == Activity.RESULT_OK) {
                String address = data
                        .getExtras()
                        .getString(
                                BluetoothDeviceListBaseActivity.EXTRA_DEVICE_ADDRESS);
                try {
                    this.device = BluetoothAdapter.getDefaultAdapter()
                            .getRemoteDevice(address);
                }
                catch (Throwable e) {
                    log("ERRO",
                            "Error conectado por bluetooth.");
                    log(null, e);
                }
            }
            // Notified on every result, cancel included, so connectSocket always wakes; it tells
            // success from failure by whether device is still null.
            synchronized (this.deviceLock) {
                this.deviceLock.notify();
            }
            break;
        }
    }

    @Override
    public void setTimeout(long timeout) {
        // Changes only the data buffer's timeout; translateCommand sets the master buffer to 1000
        // ms itself. It must be called after openSession has created dataBuffer.
        this.dataBuffer.setTimeout(timeout);
    }

    @Override
    public void setDelay(long timeout) {

    }

    @Override
    public void log(String tag, Object msg) {
        // Nothing is logged unless AppConfig.debugExtraction is set. Messages that are neither a
        // String nor a Throwable are dropped, and the tag is ignored for throwables.
        if (AppConfig.debugExtraction)
            if (msg instanceof Throwable) {
                LogManager.getLogger().logException((Throwable) msg);
            }
            else if (msg instanceof String)
                LogManager.getLogger().log(tag, (String) msg);
    }

    public static enum BufferType {
        DATA, MASTER
    }

    @Override
    public boolean isReady() {
        // Without ProtocolConnection.enabled, processCommand returns null and sendByte only logs.
        if (ProtocolConnection.enabled)
            return true;
        return false;
    }

    @Override
    public byte[] processCommand(byte[] command, boolean expectResponse)
            throws IOException {
        // Returns null when the protocol is disabled, and also when translateCommand runs without
        // expectResponse.
        if (ProtocolConnection.enabled)
            return this.translateCommand(command, expectResponse);

        return null;
    }

    @Override
    public void openSession() throws IOException {
        // Every session starts in normal mode, so writeRaw uses type byte 0x01 until a control
        // code changes it.
        this.fastMode = false;
        // Removed and re-added before the waits below, so the listener is registered once and
        // gets the results of the enable request and of the device picker.
        ResultListenerRegistry registry = (ResultListenerRegistry) this.activity;
        registry.removeListener(this);
        registry.addListener(this);
        try {
            // Get the BluetoothAdapter
            BluetoothAdapter bluetoothAdapter =
                    BluetoothAdapter.getDefaultAdapter();

            // If the adapter is null, then Bluetooth is not supported
            if (bluetoothAdapter == null)
                throw new IOException(activity
                        .getString(StringResourceIds.no_bt_device));

            // If BT is not on, request that it be enabled and wait
            // for onActivityResult
            if (!bluetoothAdapter.isEnabled()) {
                // The lock is held while the request is started, so the notify from
                // onActivityResult, which needs the same lock, cannot be lost before the wait.
                synchronized (this.enableLock) {
                    Intent enableIntent =
                            new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    this.activity.startActivityForResult(enableIntent, 3);
                    this.enableLock.wait();
                }

                // The result code is not checked; the adapter state is the test, so a refused
                // request ends here.
                if (!bluetoothAdapter.isEnabled())
                    throw new RuntimeException(
                            this.activity.getString(StringResourceIds.bt_not_enabled));
            }

            connectSocket();
            // The buffers exist before the sender thread starts, because its read thread
            // dispatches into them as soon as bytes arrive.
            this.dataBuffer = new PipeInputStream();
            this.masterBuffer = new PipeInputStream();
            // run() on this thread starts the read thread and then becomes the looper that
            // performs all writes.
            new Thread(this, "BluetoothControlSender").start();
            long starttime = System.currentTimeMillis();
            // Esperamos hasta que el servicio se haya iniciado
            while (this.handler == null) {
                // Polls every 10 ms for up to 10 s. On timeout it stops waiting without failing,
                // and a later sendMessage reports E_DEVICE_NOT_CONNECTED if handler is still null.
                if (System.currentTimeMillis() - starttime < 10000)
                    Thread.sleep(10);
                else
                    break;
            }
            // Esperamos 2 segundos mas para asegurar
            Thread.sleep(2000);
        }
        catch (InterruptedException e) {
            // An interrupt during the enable wait, the picker wait or the startup delays is
            // reported as a connection error, with the InterruptedException as its cause.
            throw new IOException(activity
                    .getString(StringResourceIds.e_connecting_bt_socket), e);
        }
    }

    /**
     * Traduce el comando y lo envía por master; si se pide, espera la
     * respuesta.
     * 
     * @param command
     * @param waitReply
     * @return
     * @throws IOException
     */
    public byte[] translateCommand(byte[] command, boolean waitReply)
            throws IOException {
        byte[] msg = null;
        if (command.length != 1)
            throw new IOException("Command length must be 1 byte");
        switch (command[0]) {
        case 0x01:
            msg = new byte[] { translationMap.get(command[0]) };
            break;
        case 0x02:
        case 0x03:
        case 0x04:
        case 0x05:
        case 0x06:
        case 0x07:
            try {
                // A 100 ms pause comes before these codes are sent; an interrupt only shortens it.
                Thread.sleep(100);
            }
            catch (InterruptedException e) {

            }
            this.fastMode = false;
            msg = new byte[] { translationMap.get(command[0]) };
            break;
        case (byte) 0xFD:
        case (byte) 0xFE:
            msg = new byte[] { translationMap.get(command[0]) };
            break;
        case 0x09:
        case 0x0A:
            this.fastMode = true;
            msg = new byte[] { translationMap.get(command[0]) };
            break;
        case 0x08:
            // 0x08 sends nothing. It only switches writeRaw to the fast type byte and returns the
            // command as if it were the reply.
            this.fastMode = true;
            return command;
        default:
            throw new IOException("Unknow command for translate: "
                    + command[0]);
        }
        // The buffers are emptied before sending, so a stale byte in the master buffer cannot be
        // taken as the reply.
        this.clearBuffers();
        log("INFO", "Enviando por master --> " + DataUtils.toHexString(msg));
        // Sent as a header-only frame: the translated code is the type byte, 0x03 and 0x00 are the
        // length bytes, and no payload follows.
        this.sendMessage(new byte[] { msg[0], 0x03, 0x00 });
        if (waitReply) {
            // The reply must arrive within 1000 ms. For command 0x02 the sent code is 0x03, so the
            // echo must read 3; for 0x01 the sent code is 0xFE, which compares as 254 because
            // msg[0] is masked to 0 to 255.
            this.masterBuffer.setTimeout(1000);
            int reply = this.readFrom(BufferType.MASTER);

            if (reply < 0)
                throw new IOException("NO_DATA_RECEIVED_MASTER");
            if (reply != (msg[0] & 0xFF))
                throw new IOException("SENDED_NOT_EQUAL_IN_MASTER "
                        + reply + " " + msg[0]);
            log("INFO", "(master) Recibida respuesta: " + reply);
            return new byte[] { (byte) reply };
        }
        // Without waitReply the frame is still sent, but null is returned.
        return null;
    }

    @Override
    protected void writeRaw(byte[] payload) throws IOException {
        // Frame: header type, then total length (low byte, high byte)
        byte[] bytes = DataUtils.toBytes(payload.length + 3, 2);
        // Example: a 5-byte payload gives an 8-byte frame, with the type byte at index 0, the two
        // length bytes of 8 at indexes 1 and 2 in swapped order, and the payload from index 3.
        byte[] toSend = new byte[payload.length + 3];
        if (fastMode)
            toSend[0] = BluetoothConnection.fastHeader;
        else
            toSend[0] = BluetoothConnection.normalHeader;
        toSend[1] = bytes[1];
        toSend[2] = bytes[0];
        System.arraycopy(payload, 0, toSend, 3, payload.length);
        this.sendMessage(toSend);
    }

    @Override
    public void close() {
        log("INFO", "Sesion finalizada, cerrando conexiones");
        // The final control code is sent only when the protocol is enabled. Its failure is logged,
        // and the 2500 ms pause runs either way before disconnect.
        if (ProtocolConnection.enabled) {
            try {
                this.processCommand(
                        new byte[] { 0x07 },
                        true);
                log("INFO", "Reseteado el cable");
            }
            catch (Exception e) {
                log("ERRO", "Error reiniciando el cable");
                log(null, e);
            }
            finally {
                try {
                    Thread.sleep(2500);
                }
                catch (InterruptedException e) {

                }
            }
        }
        this.disconnect();

    }

    @Override
    protected int readHeaderByte() throws NoResponseException {
        // BaseSession's single-byte hook, served from the data buffer, so it throws
        // NoResponseException when that buffer's timeout expires.
        return this.readFrom(BufferType.DATA);
    }

    /**
     * Indicates the control sender that a message should be transfered
     * and waits until it has been written.
     * 
     * @throws IOException
     */
    public void sendMessage(byte[] msg) throws IOException {
        // Null before the looper thread is ready and again after disconnect.
        if (this.handler == null) {
            log("ERRO",
                    "controlSender era null!!");
            throw new IOException("E_DEVICE_NOT_CONNECTED");
        }
        log("INFO", "sending message to bluetooth handler: obtainmessage");
        Message m = this.handler.obtainMessage();
        m.obj = msg;
        // The sender holds the message's monitor until wait releases it, and handleMessage needs
        // the same monitor to notify, so the wake-up cannot come before the wait.
        synchronized (m) {
            log("INFO", "sending message to bluetooth handler: sendmessage");
            this.handler.sendMessage(m);
            log("INFO", "sending message to bluetooth handler: messageSent");
            try {
                // An interrupt ends the wait early, and the method then returns unless a failure
                // has been recorded.
                m.wait();
            }
            catch (InterruptedException e) {

            }
        }
        // The failure is cleared as it is taken, so each recorded write error is thrown to one
        // sender only.
        Throwable failure = this.sendFailure;
        if (failure != null) {
            this.sendFailure = null;
            throw new IOException("Bluetooth Send Failed " + failure, failure);
        }
    }

    /**
     * Fuerza el cierre del canal fisico.
     * 
     * Ninguna operación podrá ser realizada despues de llamar a este
     * metodo.
     */
    public void disconnect() {
        log("INFO", "closing accessory!!!");
        try {
            // Each object is touched only if it is set, so this also runs on a session that never
            // finished opening. An exception stops the remaining steps, but the fields are still
            // cleared in finally.
            if (this.dataBuffer != null)
                this.dataBuffer.close();
            if (this.masterBuffer != null)
                this.masterBuffer.close();
            if (handler != null)
                handler.getLooper().quit();
            if (this.readThread != null)
                this.readThread.interrupt();
            if (this.socket != null)
                this.socket.close();
        }catch(Exception e) {
        }finally {
            this.inputStream = null;
            this.outputStream = null;
            // With handler null, any later sendMessage throws E_DEVICE_NOT_CONNECTED.
            this.handler = null;
            this.readThread = null;
        }
    }

    /**
     * Set up a looper to be used for callbacks.
     */
    @Override
    public void run() {
        log("INFO", "iniciando el hilo principal");
        // The read thread is a daemon, so it does not keep the process alive; the setName call
        // replaces the name given to the constructor.
        this.readThread = new Thread(new ReadLoop(),
                "BT read thread");
        readThread.setDaemon(true);
        readThread.setName("BT ReadThread");
        readThread.start();
        // prepare must come before new Handler(), which binds to the current thread's Looper; all
        // writes then run one at a time on this thread.
        Looper.prepare();
        log("INFO", "loooper preparado");
        handler = new Handler() {
            // Writes the message bytes and wakes up the waiting sender
            @Override
            public void handleMessage(android.os.Message msg) {
                byte[] out = (byte[]) msg.obj;
                try {
                    log("INFO", "--> " + DataUtils.toHexString(out));
                    outputStream.write(out);
                    outputStream.flush();
                } catch (Throwable ex) {
                    log("ERRO", "Bluetooth Send Failed " + ex.toString());
                    log(null, ex);
                    sendFailure = ex;
                } finally {
                    // Notifies in finally, so the caller in sendMessage wakes even when the write
                    // throws; sendMessage then throws the failure to the sender.
                    synchronized (msg) {
                        msg.notifyAll();
                    }
                }
            }
        };
        // Blocks until disconnect quits the looper.
        Looper.loop();
        log("INFO", "salgo del loop!!");

    }

    /**
     * State of the frame being assembled. The read thread writes it and TimeoutChecker resets it,
     * both while holding the checker's monitor.
     */
    protected class ReadLoop implements Runnable {
        boolean running = true;
        long lastByteTime = -1;
        int dataLength = 0;
        int received = 0;
        int current = 0;
        byte[] data = null;
        byte[] header = new byte[3];

        /**
         * Reads frames from the Bluetooth input stream and dispatches them.
         */
        @Override
        public void run() {
            log("INFO", "iniciado hilo de lectura");
            TimeoutChecker checker = new TimeoutChecker();
            checker.start();
            while (this.running) {
                try {
                    while (inputStream != null
                            && (current = inputStream.read()) != -1
                            && running) {
                        // Under the checker's lock, so that its reset after a timeout cannot
                        // clear the fields while this byte is being stored.
                        synchronized (checker) {
                            // The first byte starts the clock. A gap of more than 1400 ms drops
                            // any partial frame, so the current byte is taken as the start of a
                            // new header.
                            if (this.lastByteTime == -1) {
                                this.lastByteTime = System
                                        .currentTimeMillis();
                            } else if (System
                                    .currentTimeMillis()
                                    - this.lastByteTime > 1400) {

                                log("INFO",
                                        "Caducidad de temporizador de lectura (han pasado mas de 1400ms desde el ultimo byte recibido, se considera nueva trama)");
                                this.data = null;
                                this.dataLength = 0;
                                this.received = 0;
                            }

                            this.lastByteTime = System
                                    .currentTimeMillis();
                            log("INFO", "en hilo, leido byte ("
                                    + this.received + "): "
                                    + DataUtils.toHexByte((byte) this.current));
                            // The first 3 bytes are the header: type and total length
                            if (this.received < 3) {
                                this.header[this.received] = (byte) this.current;
                            } else {
                                this.data[this.received - 3] = (byte) this.current;
                            }
                            this.received++;
                            // The length bytes are read in reverse order (header[2], header[1]),
                            // mirroring the swap in writeRaw. The length counts the 3 header bytes, so a header
                            // announcing 8 leaves 5 payload bytes.
                            if (this.received == 3) {
                                this.dataLength = DataUtils
                                        .length(new byte[] {
                                                this.header[2],
                                                this.header[1], }) - 3;
                                log("INFO", "detected dataLength: "
                                        + this.dataLength);
                                // A total below 3 cannot even hold its own header, so the frame is
                                // dropped and reading starts over at the next byte.
                                if (this.dataLength < 0) {
                                    log("ERRO", "invalid frame length: "
                                            + (this.dataLength + 3));
                                    this.data = null;
                                    this.dataLength = 0;
                                    this.received = 0;
                                    checker.setTimeout(Long.MAX_VALUE);
                                    continue;
                                }
                                this.data = new byte[this.dataLength];
                            }
                            // When the total is exactly 3, the payload is empty and the frame is
                            // dispatched on its third byte. Otherwise the checker's 500 ms timer
                            // restarts after each byte.
                            if (this.received >= 3
                                    && this.received - 3 == this.dataLength) {
                                checker.setTimeout(Long.MAX_VALUE);
                                dispatchReceived(header, this.data);
                                this.data = null;
                                this.dataLength = 0;
                                this.received = 0;
                            } else
                                checker.setTimeout(500);
                        }

                    }
                    // End of stream or closed: nothing more will arrive.
                    this.running = false;

                } catch (Throwable ex) {
                    // Any read error ends the loop; closing the socket in disconnect ends a
                    // blocked read this way.
                    log("ERRO", "Bluetooth Receive Failed "
                            + ex.toString());
                    log(null, ex);
                    this.running = false;
                }

            }
            // Wakes the checker from its wait, so that it sees running is false and ends too.
            checker.interrupt();
            log("INFO", "finalizando hilo de lectura");
        }

        /**
         * Discards a partially received frame when no byte arrives in time.
         */
        protected class TimeoutChecker extends Thread {
            /**
             * Long.MAX_VALUE means waiting without limit, used while no frame is in progress.
             */
            private long timeout = Long.MAX_VALUE;

            public TimeoutChecker() {
                super("timeout checker");
            }

            /**
             * The interrupt wakes the checker from its current wait, run swallows the
             * InterruptedException, and the next wait uses the new value. The read loop calls this
             * while already holding the monitor, so the checker resumes only after that byte is
             * stored.
             */
            public void setTimeout(long timeout) {
                synchronized (this) {
                    this.timeout = timeout;
                    this.interrupt();
                }
            }

            @Override
            public void run() {
                while (running) {
                    try {
                        synchronized (this) {
                            // wait returns normally only if no setTimeout came in time, meaning no
                            // byte arrived for 500 ms during a frame. The partial frame and both
                            // buffers are then discarded. The timeout is not reset here, so this
                            // repeats every 500 ms until a byte arrives.
                            this.wait(this.timeout);
                            log("INFO", "TIMEOUT of "
                                    + this.timeout + "!!!");
                            BluetoothConnection.ReadLoop.this.lastByteTime = -1;
                            BluetoothConnection.ReadLoop.this.dataLength = 0;
                            BluetoothConnection.ReadLoop.this.received = 0;
                            BluetoothConnection.ReadLoop.this.current = 0;
                            BluetoothConnection.ReadLoop.this.data = null;
                            dataBuffer.reset();
                            masterBuffer.reset();
                            // A single raw '#' byte with no frame header. sendMessage blocks until
                            // the looper thread writes it, and the checker's monitor stays held
                            // meanwhile, so the read loop waits before storing its next byte.
                            sendMessage(new byte[] { '#' });
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        }
    }
}
