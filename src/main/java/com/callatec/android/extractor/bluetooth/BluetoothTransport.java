/*
 * Carries a session's frames to and from a cable over a Bluetooth RFCOMM socket and splits
 * incoming replies onto two byte pipes. openSession must run first: it has the user enable
 * Bluetooth and pick a device through activity results, connects the socket, creates both pipes
 * and starts run on a sender thread. On that thread a Looper handler makes the socket writes while
 * a reader thread parses incoming frames. Each frame starts with a type byte and a two-byte total
 * length, and dispatchFrame sends types 1 and 2 to the data pipe and the rest to the master pipe.
 * translateCommand maps one-byte commands to codes sent on the master channel and awaits their
 * echo, and its fastMode flag picks the header writeRaw puts on data frames, while close resets
 * the cable before closeResources tears the threads and socket down.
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
import app.valrotix.core.vu.extract.VuException;
import app.frames.Frame;
import app.session.VuBaseSession;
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

/**
 * Implements ActivityResultListener so the enable request and the device picker can wake the
 * threads blocked in openSession and connectSocket, and Runnable so run can host the sender
 * Looper.
 */
public class BluetoothTransport extends VuBaseSession implements ActivityResultListener, Runnable {
    /**
     * Header type written by writeRaw outside fast mode; replies of type 1 or 2 both land in the
     * data pipe.
     */
    private static byte normalHeader = 1;
    private static byte fastHeader = 2;
    /**
     * Service record UUID the insecure RFCOMM socket is created for.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("3ce255c0-210a-11e0-ac64-0800200c9a66");
    // Maps a command byte to the code sent to the cable over the master channel
    static final Map<Byte, Byte> translationTable = new HashMap<Byte, Byte>();
    /**
     * Monitor openSession waits on after asking for Bluetooth to be enabled; onActivityResult with
     * request code 3 notifies it.
     */
    private final Object connectLock = new Object();
    /**
     * Monitor connectSocket waits on while the device picker is shown; request code 2 notifies it
     * after setting remoteDevice or leaving it null.
     */
    private final Object deviceLock = new Object();
    private final Activity activity;
    /**
     * Created in openSession after the socket connects and before the reader starts; dispatchFrame
     * fills them and the session's reads drain them.
     */
    private PipeInputStream dataBuffer, masterBuffer;
    private OutputStream outputStream;
    /**
     * Set by commands 8, 9 and 10 and cleared by 2 to 7 in translateCommand; openSession resets it
     * to false.
     */
    private boolean fastMode = false;
    private BluetoothDevice remoteDevice;
    /**
     * Assigned on the sender thread once its Looper is prepared and nulled by closeResources;
     * volatile because openSession polls it from another thread.
     */
    private volatile Handler controlHandler;
    /** A write that failed on the handler thread, thrown by sendToControl to the sender. */
    private volatile Throwable sendFailure;
    private Thread ioThread;
    private SocketConnection socketWrapper;
    private InputStream inputStream;


    /**
     * DATA holds payloads of frames with types 1 and 2; MASTER holds the type byte of
     * acknowledgment frames (3 to 10) or the payload of type -2 frames.
     */
    public enum Channel {
        DATA, MASTER;
    }

    static {
        // Commands 2 to 7 map to the next code up, so command 2 is sent as 3; 1, -2 and -3 all
        // send -2; 9 and 10 map to themselves.
        translationTable.put((byte) 2, (byte) 3);
        translationTable.put((byte) 3, (byte) 4);
        translationTable.put((byte) 4, (byte) 5);
        translationTable.put((byte) 5, (byte) 6);
        translationTable.put((byte) 6, (byte) 7);
        translationTable.put((byte) 1, (byte) -2);
        translationTable.put((byte) -2, (byte) -2);
        translationTable.put((byte) -3, (byte) -2);
        translationTable.put((byte) 8, null);
        translationTable.put((byte) 9, (byte) 9);
        translationTable.put((byte) 10, (byte) 10);
        translationTable.put((byte) 7, (byte) 8);

    }

    public BluetoothTransport(Activity activity) {
        // openSession casts the activity to ResultListenerRegistry to register for results, so any
        // other activity is refused here.
        if (!(activity instanceof ResultListenerRegistry)) {
            throw new RuntimeException("Activity must implements IOnActivityResultActivity");
        }

        this.activity = activity;
    }

    /**
     * Runs on the reader thread for each complete frame. For acknowledgment types only the type
     * byte is queued, so translateCommand reads back exactly the code it sent; a reply frame of
     * type 5 queues the single byte 5.
     */
    private void dispatchFrame(byte[] header, byte[] data) {

        log("INFO", "<-- " + DataUtils.toHexString(header) + " " + DataUtils.toHexString(data));

        switch (header[0]) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                masterBuffer.addChunk(new byte[]{header[0]});
                return;
            case 1:
            case 2:
                dataBuffer.addChunk(data);
                return;
            case -2:
                masterBuffer.addChunk(data);
                return;
            // Unknown types are logged and dropped; the frame's bytes are already consumed, so the
            // reader stays aligned on the next header.
            default:
                log("ERRO", "ERRRRRRRROR ha llegado un " + header[0] + " como tipo de buffer!!!!!!!!!!!!!!!!!!!!");
        }
    }

    /**
     * Blocks the calling thread until the picker returns, then opens the socket and stores its
     * streams for the reader and sender.
     */
    private void connectSocket() throws IOException, InterruptedException {

        remoteDevice = null;


        synchronized (deviceLock) {
            // The picker is started while holding deviceLock and the wait follows at once, so the
            // notify, which needs the same lock, cannot come before the wait.
            BluetoothDeviceListActivity_.builder(activity).startForResult(2);
            deviceLock.wait();
        }

        // A cancelled picker still notifies but leaves the field null, ending here.
        if (remoteDevice == null) {
            throw new IOException(activity.getString(StringResourceIds.bt_not_device_selected));
        }

        BluetoothSocket socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
        socketWrapper = new BluetoothSocketAdapter(socket);

        log("INFO", "BEGIN mConnectThread");
        // Discovery running in the background slows a connection, so it is stopped before connect.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();

        try {
            socketWrapper.connect();
        } catch (IOException e) {

            // The second attempt wraps the same socket in RfcommSocketConnection and retries after
            // 500 ms; if that also fails the socket is closed and the first attempt's exception is
            // the reported cause.
            try {
                socketWrapper = new RfcommSocketConnection(socketWrapper.getSocket());
                Thread.sleep(500);
                socketWrapper.connect();
            } catch (Exception e2) {
                try {
                    socketWrapper.close();
                } catch (IOException e3) {
                    log("ERRO", "unable to close() socket during connection failure");
                    log(null, e3);
                }
                throw new IOException(activity.getString(StringResourceIds.e_connecting_bt_socket), e);
            }
        }
        inputStream = socketWrapper.getInputStream();
        outputStream = socketWrapper.getOutputStream();

        log("INFO", "END mConnectThread");
    }

    /**
     * Drops bytes still queued in both pipes so a stale reply is not read as the answer to the
     * next command; failures are only logged.
     */
    private void resetBuffers() {
        try {
            dataBuffer.reset();
            masterBuffer.reset();
        } catch (Exception e) {
            log(null, e);
        }
    }

    /**
     * Single-byte read from the chosen pipe; translateCommand treats a negative result as no
     * reply.
     */
    public int read(Channel channel) throws NoResponseException {

        PipeInputStream stream = channel == Channel.DATA ? dataBuffer : masterBuffer;

        return stream.read();

    }

    public int read(Channel channel, byte[] buffer, int offset, int length) throws IOException {

        PipeInputStream stream = channel == Channel.DATA ? dataBuffer : masterBuffer;
        return stream.read(buffer, offset, length);
    }

    @Override
    protected int readInto(byte[] payload, int offset, int length) throws IOException {
        return read(Channel.DATA, payload, offset, length);
    }

    @Override
    public void sendByte(byte speed) throws IOException {
        if (!ProtocolConnection.enabled)
            log("WARN", "Se ignora la configuracion de velocidad");
        else processCommand(new byte[]{speed}, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called on the activity's thread; only request codes 2 and 3 are handled, others are
        // ignored.
        log("INFO", "onActivityResult " + resultCode);
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras()
                            .getString(BluetoothDeviceListBaseActivity.EXTRA_DEVICE_ADDRESS);
                    // Get the BluetoothDevice object

                    remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);

                }

                // Notified whether or not a device was chosen, so connectSocket wakes on a
                // cancelled picker as well.
                synchronized (deviceLock) {
                    deviceLock.notify();
                }

                break;

            case 3:
                // Only wakes openSession; it rechecks isEnabled itself, so the result code is not
                // needed here.
                synchronized (connectLock) {
                    connectLock.notify();
                }
                break;
        }
    }


    @Override
    public void setTimeout(long timeout) {
        // Only the data pipe's timeout changes; translateCommand sets the master pipe's timeout to
        // 1000 ms for each awaited reply.
        dataBuffer.setTimeout(timeout);
    }

    @Override
    public void log(String level, Object message) {
        // Logs only when debug extraction is on; a Throwable goes to logException with its level
        // ignored, and messages of other types are dropped.
        if (AppConfig.debugExtraction) {
            if (message instanceof Throwable)
                LogManager.getLogger().logException((Throwable) message);
            else if (message instanceof String) LogManager.getLogger().log(level, (String) message);
        }
    }


    @Override
    public boolean isReady() {
        // Readiness and command handling both follow the static ProtocolConnection.enabled flag,
        // not the socket state.
        return ProtocolConnection.enabled;
    }

    @Override
    public byte[] processCommand(byte[] command, boolean expectReply) throws IOException {
        // Returns null without sending anything while the flag is off.
        if (ProtocolConnection.enabled)
            return translateCommand(command, expectReply);
        else return null;
    }

    @Override
    public void openSession() throws IOException {

        super.openSession();

        fastMode = false;

        // Registered before the waits below, so the enable request and the device picker reach
        // onActivityResult; removed first so it is registered once.
        ((ResultListenerRegistry) activity).removeListener(this);
        ((ResultListenerRegistry) activity).addListener(this);

        try {

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null) {
                throw new IOException(activity.getString(StringResourceIds.no_bt_device));
            }

            if (!bluetoothAdapter.isEnabled()) {
                synchronized (connectLock) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    activity.startActivityForResult(enableIntent, 3);
                    // As with the picker, the request is started under the lock it then waits on,
                    // so the notify from onActivityResult cannot be lost.
                    connectLock.wait();
                }
                // The user may decline; the adapter is checked again rather than trusting the
                // result code.
                if (!bluetoothAdapter.isEnabled()) {
                    throw new RuntimeException(activity.getString(StringResourceIds.bt_not_enabled));
                }
            }

            connectSocket();

            // Created before the sender thread starts the reader, which writes into them.
            dataBuffer = new PipeInputStream();
            masterBuffer = new PipeInputStream();

            Thread thread = new Thread(this, "BluetoothControlSender");

            thread.start();

            // Wait up to 10 seconds for the control handler to be created
            long startTime = System.currentTimeMillis();
            // Polls every 10 ms for up to 10 seconds; if the handler still is not set, the first
            // send fails with E_DEVICE_NOT_CONNECTED rather than this method.
            while (controlHandler == null && System.currentTimeMillis() - startTime < 10000) {
                Thread.sleep(10);
            }

            Thread.sleep(2000);

        } catch (InterruptedException e) {
            // Interrupted waits are reported as a connection failure.
            throw new IOException(activity.getString(StringResourceIds.e_connecting_bt_socket), e);
        }
    }

    @Override
    public void setDelay(long delay) {

    }

    /**
     * Accepts exactly one command byte, maps it through translationTable, clears queued input,
     * sends the code to the cable and, when asked, waits for the cable to echo it. Example:
     * command 4 sleeps 100 ms, clears fastMode, sends code 5 and expects the master pipe to yield
     * 5.
     */
    public byte[] translateCommand(byte[] command, boolean waitResponse) throws IOException {

        if (command.length != 1) {
            throw new IOException("Command length must be 1 byte");
        }

        byte[] translatedCommand;
        switch (command[0]) {
            case -3:
            case -2:
            case 1:
                // These three all send -2 and leave fastMode as it is.
                translatedCommand = new byte[]{translationTable.get(command[0])};
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:

                // Commands 2 to 7 pause 100 ms and clear the fast mode, so frames written after
                // them use header type 1.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }


                fastMode = false;

                translatedCommand = new byte[]{translationTable.get(command[0])};

                break;
            // Command 8 maps to null in the table, so it must return here before any lookup, or
            // unboxing would throw. Nothing is sent for it; it only turns on the fast mode used by
            // writeRaw.
            case 8:
                fastMode = true;
                return command;
            case 9:
            case 10:
                fastMode = true;
                translatedCommand = new byte[]{translationTable.get(command[0])};
                break;
            default:
                throw new IOException("Unknow command for translate: " + command[0]);
        }

        // Cleared before sending so the echo read below can only answer this code.
        resetBuffers();

        log("INFO", "Enviando por master --> " + DataUtils.toHexString(translatedCommand));

        // The code goes out as a three-byte control frame: the code, then 3 and 0 in the two
        // length positions.
        sendToControl(new byte[]{translatedCommand[0], (byte) 3, (byte) 0});

        if (waitResponse) {

            // The echo must arrive within 1000 ms.
            masterBuffer.setTimeout(1000);
            int data = read(Channel.MASTER);

            if (data < 0) {
                throw new IOException("NO_DATA_RECEIVED_MASTER");
            } else if (data != (translatedCommand[0] & 0xFF)) {
                throw new IOException("SENDED_NOT_EQUAL_IN_MASTER " + data + " " + translatedCommand[0]);
            }

            log("INFO", "(master) Recibida respuesta: " + data);

            return new byte[]{(byte) data};
        }

        return null;
    }

    @Override
    protected void writeRaw(byte[] command) throws IOException {
        byte[] full;
        // The length field counts the three header bytes too: a 5-byte command gives 8, and the
        // reader subtracts 3 to find a 5-byte payload.
        byte[] commandLengthToWrite = DataUtils.toBytes(command.length + 2 + 1, 2);

        // The header type tells the cable whether commands 8, 9 or 10 turned the fast mode on
        // (type 2) or not (type 1).
        if (!fastMode) {
            full = new byte[command.length + 3];
            full[0] = normalHeader;
            // The two bytes from toBytes go in reversed order; the reader swaps them back before
            // DataUtils.length.
            full[1] = commandLengthToWrite[1];
            full[2] = commandLengthToWrite[0];
            System.arraycopy(command, 0, full, 3, command.length);
        } else {
            full = new byte[command.length + 3];
            full[0] = fastHeader;
            full[1] = commandLengthToWrite[1];
            full[2] = commandLengthToWrite[0];
            System.arraycopy(command, 0, full, 3, command.length);
        }

        // Blocks until the sender thread has tried the write.
        sendToControl(full);
    }

    @Override
    public synchronized byte[] exchangeFrame(Frame frame) throws VuException, IOException {

        writeRaw(frame.toBytes());

        if (!frame.hasLengthByte()) {
            log("INFO", "El comando no tiene respuesta. Continuamos.");
            return null;
        } else {
            return receive(frame);
        }
    }

    @Override
    public void close() {
        super.close();

        log("INFO", "Sesion finalizada, cerrando conexiones");

        if (ProtocolConnection.enabled) {
            try {
                // Command 7 is sent as code 8 and its echo awaited; a failure is only logged, and
                // the 2.5 s pause runs either way before resources close.
                processCommand(new byte[]{7}, true);
                log("INFO", "Reseteado el cable");
            } catch (Exception e) {
                log("ERRO", "Error reiniciando el cable");
                log(null, e);
            } finally {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e1) {
                }
            }
        }

        closeResources();
    }

    @Override
    protected int readHeaderByte() throws NoResponseException {
        return read(Channel.DATA);
    }


    /**
     * Hands the bytes to the sender thread's handler and blocks until that thread has tried the
     * write; a failure it recorded is cleared and rethrown here as IOException.
     */
    public void sendToControl(byte[] msg) throws IOException {

        // Null before openSession's sender thread sets it up and after closeResources.
        if (controlHandler == null) {
            log("INFO", "controlSender era null!!");
            throw new IOException("E_DEVICE_NOT_CONNECTED");
        } else {

            Message m = controlHandler.obtainMessage();
            m.obj = msg;

            // The monitor is taken before sending, and the handler needs the same monitor to
            // notify. This means the notify cannot happen before wait releases it. The handler
            // notifies in a finally block, so this wakes whether or not the write succeeded, and
            // a failed write is thrown here.
            synchronized (m) {

                controlHandler.sendMessage(m);
                try {
                    m.wait();
                } catch (InterruptedException e) {
                }
            }
            // Cleared so a recorded failure is reported once.
            Throwable failure = sendFailure;
            if (failure != null) {
                sendFailure = null;
                throw new IOException("Bluetooth Send Failed " + failure, failure);
            }
        }
    }

    /**
     * Closes both pipes, quits the sender Looper so run returns, interrupts the reader and closes
     * the socket. Any exception skips the remaining steps, but the finally block still clears the
     * fields, so sendToControl then fails at once.
     */
    public void closeResources() {

        log("INFO", "closing accessory!!!");

        try {

            if (dataBuffer != null) dataBuffer.close();
            if (masterBuffer != null) masterBuffer.close();
            if (controlHandler != null) controlHandler.getLooper().quit();
            if (ioThread != null) ioThread.interrupt();

            if (socketWrapper != null) socketWrapper.close();
        } catch (Exception e) {
        } finally {
            inputStream = null;
            outputStream = null;
            controlHandler = null;
            ioThread = null;
        }
    }

    /**
     * Runs on the BluetoothControlSender thread: starts the reader, then turns this thread into a
     * Looper whose handler performs the socket writes, and blocks in Looper.loop until
     * closeResources quits it.
     */
    @Override
    public void run() {

        log("INFO", "iniciando el hilo principal");

        ioThread = new Thread(new Runnable() {

            // Cleared on end of stream or any error; nothing sets it back, so the reader then
            // exits for good.
            boolean running = true;

            @Override
            public void run() {

                log("INFO", "iniciado hilo de lectura");

                while (running) {
                    try {
                        byte[] headerBuffer = new byte[3];
                        byte[] lengthBuffer = new byte[2];

                        // Time of the previous byte, or -1 before the first one.
                        long lastByteTime = -1;
                        // Payload length of the frame being read, -1 while the header is
                        // incomplete.
                        int dataLength = -1;

                        byte[] buffer = null;
                        int received = 0;

                        while (inputStream != null && running) {

                            int value = inputStream.read();

                            if (value == -1 || !running) break;

                            if (lastByteTime == -1) lastByteTime = System.currentTimeMillis();
                            else if (System.currentTimeMillis() - lastByteTime > 1000) {

                                log("INFO", "Caducidad de temporizador de lectura");

                                dataLength = -1;
                                received = 0;
                                buffer = null;
                            }

                            lastByteTime = System.currentTimeMillis();

                            // Bytes 0 to 2 fill the header, later bytes the payload buffer sized
                            // from it.
                            if (received < 3) {
                                headerBuffer[received] = (byte) value;
                            } else {
                                buffer[received - 3] = (byte) value;
                            }

                            received++;

                            // The 3-byte header carries the type and the total frame length
                            if (received == 3) {
                                lengthBuffer[0] = headerBuffer[2];
                                lengthBuffer[1] = headerBuffer[1];

                                dataLength = DataUtils.length(lengthBuffer);
                                dataLength -= 3;

                                log("INFO", "detected dataLength: " + dataLength);

                                // A length under 3 cannot hold its own header; the header is
                                // dropped and parsing restarts with the next byte.
                                if (dataLength < 0) {
                                    log("ERRO", "invalid frame length: " + dataLength);
                                    dataLength = -1;
                                    received = 0;
                                    buffer = null;
                                    continue;
                                }

                                // Length 3 gives an empty buffer, so the check below dispatches a
                                // header-only frame at once.
                                buffer = new byte[dataLength];
                            }

                            // Example: length 8 means a 5-byte payload, dispatched when received
                            // reaches 8.
                            if (received >= 3 && received - 3 == dataLength) {
                                dispatchFrame(headerBuffer, buffer);
                                buffer = null;
                                dataLength = -1;
                                received = 0;
                            }
                        }
                        // End of stream or closed: nothing more will arrive.
                        running = false;
                    } catch (Throwable e) {
                        log("ERRO", "Bluetooth Receive Failed " + e.toString());

                        log(null, e);

                        running = false;
                    }
                }

                log("INFO", "finalizando hilo de lectura");
            }
        });

        // Daemon so a reader still blocked in read does not keep the process alive.
        ioThread.setDaemon(true);
        ioThread.setName("USBCommandListener");
        ioThread.start();

        // Prepared before the handler is built, since the handler binds to this thread's Looper.
        Looper.prepare();

        log("INFO", "loooper preparado");


        // Assigned last: openSession treats a non-null value as the sender being ready.
        controlHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {

                byte[] buffer = (byte[]) msg.obj;

                try {
                    log("INFO", "--> " + DataUtils.toHexString(buffer));
                    outputStream.write(buffer);
                    outputStream.flush();
                } catch (Throwable e) {
                    log("ERRO", "Bluetooth Send Failed " + e.toString());
                    log(null, e);
                    // Kept for sendToControl to rethrow; a failed write does not stop the Looper.
                    sendFailure = e;
                } finally {
                    synchronized (msg) {
                        msg.notifyAll();
                    }
                }
            }
        };

        // Stays here handling writes until closeResources quits the Looper.
        Looper.loop();

        log("INFO", "salgo del loop!!");
    }

}
