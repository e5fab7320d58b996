package com.callatec.smartcard.reader;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;
import com.callatec.R;
import com.callatec.log.LogManager;
import valrotix.vu.lib.extraction.AppConfig;
import valrotix.util.DataUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * The constructor registers a receiver, requests USB permission and then blocks until a broadcast
 * arrives. The receiver is registered without a Handler, so it runs on the main thread. The
 * constructor must therefore not be called from the main thread.
 */
public class UsbCardReader {

    protected PendingIntent permissionIntent;

    protected Context context;

    protected UsbManager usbManager;

    /**
     * Indexed by slot state from 0 to 6. The state listener maps out-of-range values to 0, so
     * these bounds must match the array length.
     */
    protected static final String[] STATE_NAMES = { "Unknown", "Absent",
            "Present", "Swallowed", "Powered", "Negotiable", "Specific" };

    enum ProtocolType {
        T0, T1
    }

    protected Reader reader;

    private class UsbEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // notifyAll runs in finally, so the wait in openReader ends on a grant, a denial or an
            // exception while opening.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (UsbCardReader.this) {
                    try {
                        UsbDevice device = intent
                                .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(
                                UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (device != null) {
                                log("INFO", "Opening reader: "
                                        + device.getDeviceName() + "...");

                                reader.open(device);

                            }
                        } else {
                            log("ERRO",
                                    "Permission denied for device "
                                            + device.getDeviceName());
                        }
                    } finally {
                        UsbCardReader.this.notifyAll();
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

                // Only a detached device equal to reader.getDevice() closes the reader; other USB
                // devices are ignored.
                synchronized (UsbCardReader.this) {
                    try {
                        UsbDevice device = intent
                                .getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (device != null
                                && device.equals(reader.getDevice())) {
                            log("INFO", "Closing reader...");
                            close();
                        }
                    } finally {
                        UsbCardReader.this.notifyAll();
                    }
                }
            }
        }
    }

    private BroadcastReceiver usbReceiver;

    /**
     * Action of the broadcast that reports the result of the USB permission
     * request.
     */
    protected static final String ACTION_USB_PERMISSION = "com.callatec.android.extractor.tc.acr.action.USB_PERMISSION";

    /**
     * Throws IOException when there is no USB service, no matching device, or when the check after
     * the wait fails.
     */
    public UsbCardReader(Context context) throws IOException {
        this.context = context;
        usbManager = (UsbManager) this.context
                .getSystemService(Context.USB_SERVICE);
        // getSystemService returns null when the device has no USB service.
        if (usbManager == null) {
            throw new IOException(context
                    .getString(R.string.no_usbmanager));
        }
        reader = new Reader(
                usbManager);
        // Notifies on the reader monitor that waitForSlot waits on, so any slot change wakes it
        // and it checks again.
        reader.setOnStateChangeListener(new Reader.OnStateChangeListener() {
            @Override
            public void onStateChange(int slotNum, int prevState, int currentState) {
                // validate prevState
                if (prevState < 0 || prevState > 6) {
                    prevState = 0;
                }

                // validate currentState
                if (currentState < 0 || currentState > 6) {
                    currentState = 0;
                }

                log("INFO", "Slot " + slotNum + ": "
                        + UsbCardReader.STATE_NAMES[prevState] + " -> "
                        + UsbCardReader.STATE_NAMES[currentState]);

                // Wake up the thread waiting for a card detection
                synchronized (reader) {
                    reader.notifyAll();
                }
            }
        });
        // Runs after the listener is attached, so state changes during opening are reported.
        try {
            openReader();
        } catch (IOException e) {
            // Releases the receiver that openReader registered.
            close();
            throw e;
        }
    }

    private void openReader() throws IOException {
        usbReceiver = new UsbEventReceiver();

        permissionIntent = PendingIntent.getBroadcast(
                this.context, 0, new Intent(
                        ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered before any permission request, so the result broadcast always has a receiver.
        this.context.registerReceiver(usbReceiver, filter);

        boolean deviceFound = false;

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            // Permission is requested for every matching device. The wait below ends on the first
            // broadcast, so later grants do not affect it.
            if (reader.isSupported(device)) {
                usbManager.requestPermission(device, permissionIntent);
                deviceFound = true;
            }
        }

        if (!deviceFound) {
            throw new IOException(this.context
                    .getString(R.string.no_reader_found));
        }

        // If permission not already granted for this device, wait for a broadcast
        synchronized (this) {
            // Checked under the same lock the receiver takes, so a broadcast cannot arrive between
            // this check and wait().
            if (!reader.isOpened()) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }

        // Check again if permission was granted
        if (!reader.isOpened()) {
            // A single broadcast or an interrupt ends the wait; this second check decides the
            // outcome.
            throw new IOException(this.context
                    .getString(R.string.no_permissions));
        }
    }

    /**
     * Sets the desired protocol to be used.
     * 
     * @param preferredProtocol
     *            the desired protocol
     * @return the protocol that has been set or null if no protocol was set.
     *         Possible values are {@link ProtocolType#T0} and
     *         {@link ProtocolType#T1}.
     */
    public ProtocolType setProtocol(ProtocolType preferredProtocol)
            throws ReaderException {
        // preferredProtocol must not be null, because switching on a null enum throws
        // NullPointerException.
        int activeProtocol = 0;
        int preferredProtocolType = 0;
        String preferredProtocolName = "";
        String activeProtocolName = "";

        // Protocol codes: 1 = T=0, 2 = T=1
        switch (preferredProtocol) {
        case T0:
            preferredProtocolType = 1;
            preferredProtocolName += "T=0";
            break;
        case T1:
            preferredProtocolType = 2;
            preferredProtocolName += "T=1";
            break;
        default:
            break;
        }

        // Set protocol of slot 0 to preferredProtocolName
        log("INFO", "Slot 0: Setting protocol to " + preferredProtocolName
                + "...");
        // Always sets slot 0 and passes code 1 or 2.
        activeProtocol = reader.setProtocol(0,
                preferredProtocolType);

        switch (activeProtocol) {
        case 1:
            activeProtocolName = "T=0";
            break;
        case 2:
            activeProtocolName = "T=1";
            break;
        default:
            activeProtocolName = "Unknown";
        }
        log("INFO", "Active Protocol: " + activeProtocolName);
        // Returns null when the reader reports any code other than 1 or 2.
        ProtocolType activeProtocolType = null;
        if (activeProtocol == 1) {
            activeProtocolType = ProtocolType.T0;
        } else if (activeProtocol == 2) {
            activeProtocolType = ProtocolType.T1;
        }
        return activeProtocolType;

    }

    public void log(String severity, Object message) {
        // Nothing is logged, errors included, unless AppConfig.debugExtraction is set.
        if (AppConfig.debugExtraction) {
            if (message instanceof Throwable) {
                LogManager.getLogger().logException((Throwable) message);
            } else {
                // message must be a Throwable or a String; any other type throws
                // ClassCastException.
                LogManager.getLogger().log(severity, (String) message);
            }

        }
    }

    /**
     * Sends an APDU to the reader on slot 0 and returns the response.
     * 
     * @param slotNum
     *            if negative, the command is transmitted as is; otherwise the
     *            value is passed to the reader along with the command
     * @param command
     *            the command APDU
     * @return the response APDU, or null if no response bytes were received
     */
    public byte[] transceive(int slotNum, byte[] command)
            throws ReaderException {
        // 300 bytes holds the largest short-form response: 256 data bytes plus SW1 and SW2 is 258.
        int MAX_BUFFER_SIZE = 300;
        byte[] response = new byte[MAX_BUFFER_SIZE];
        int rspCount;

        log("INFO", "Command:" + DataUtils.toHexString(command));
        // SmartCardChannel always passes -1 here.
        if (slotNum < 0) {
            rspCount = reader.transmit(0, command,
                    command.length, response, MAX_BUFFER_SIZE);
        } else {
            rspCount = reader.control(0, slotNum, command,
                    command.length, response, MAX_BUFFER_SIZE);
        }

        byte[] result = null;
        // Zero or negative counts return null, not an empty array.
        if (rspCount > 0) {
            result = new byte[rspCount];
            System.arraycopy(response, 0, result, 0, rspCount);
            log("INFO",
                    "Response:" + DataUtils.toHexString(response, 0, rspCount));
        }
        return result;
    }

    public void initialize() throws IOException {

        try {
            log("INFO", "Haciendo warm reset");
            byte[] atr = warmReset();
            log("INFO", "ATR: " + DataUtils.toHexString(atr));

            log("INFO", "Estableciendo protocolo T=1");
            // The active protocol that comes back is not checked; only an exception makes
            // initialization fail.
            setProtocol(ProtocolType.T1);
            log("INFO", "Protocolo establecido");
        } catch (Throwable ex) {
            throw new IOException(ex);
        }

    }

    /**
     * Waits up to timeout milliseconds for a card on slot 0. If a card is
     * present once the method returns, control is passed back to the caller by
     * returning, otherwise an exception is thrown.
     * 
     * @param timeout
     *            the amount of time to wait for a card to be present
     * @throws ReaderException
     *             if a card is not present after waiting for the specified time
     */
    public void waitForSlot(long timeout)
            throws ReaderException {
        // With a timeout of 0 or less the loop never runs and the card state is checked once.
        long start = System.currentTimeMillis();

        // State 2 means a card is present
        while (reader.getState(0) < 2
                && System.currentTimeMillis() - start < timeout) {
            synchronized (reader) {
                try {
                    // Waits only for the time remaining. Example: timeout 5000 with 1200 ms
                    // elapsed waits up to 3800 ms; at least 1 ms, as 0 would wait forever. An
                    // interrupt just re-enters the loop.
                    reader.wait(Math.max(1, timeout
                            - (System.currentTimeMillis() - start)));
                } catch (InterruptedException e) {

                }
            }
        }

        // If a card is not present now, it is safe to assume we
        // must have run out of time
        if (reader.getState(0) < 2) {
            // Any state below index 2, Present, in STATE_NAMES counts as no card.
            throw new ReaderException(
                    context.getString(R.string.wait_time_exceeded));
        }

    }

    /**
     * Closes the reader.
     */
    public void close() {

        log("INFO", "Cerrando lector");

        // Also called from the detach broadcast while the UsbCardReader lock is held, so the
        // receiver is unregistered only the first time.
        reader.close();
        if (usbReceiver != null) {
            this.context.unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }

    }

    /**
     * Returns the ATR for the card on slot 0.
     * 
     * @return a byte array containing the ATR for slot 0
     */
    public byte[] getAtr() {
        log("INFO", "Slot 0: Getting ATR...");
        return reader.getAtr(0);
    }

    /**
     * Performs the warm reset of the card on slot 0 and returns the resulting
     * ATR.
     * 
     * @return the ATR of the card on slot 0
     */
    public byte[] warmReset() throws ReaderException {
        return reader
                .power(0, 2);
    }
}
