package com.callatec.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * USB host for tests: a device plugged into Robolectric's UsbManager whose bulk transfers reach a
 * test-side {@link Device}. Register both shadows on the test class:
 * {@code @Config(shadows = {ShadowUsbConnection.class, ShadowUsbConnection.Permissions.class})}.
 * <ul>
 * <li>{@link #plug(int, int, Device)}: builds a UsbDevice (vendor id, one interface of the given
 * class, subclass 0, with bulk IN 0x81 and bulk OUT 0x02 endpoints), adds it to the UsbManager
 * without permission and routes its connections to the handler.
 * Returns the device.
 * <li>Every UsbDeviceConnection opened on it (UsbManager.openDevice): claimInterface and
 * releaseInterface succeed; bulkTransfer on an OUT endpoint calls {@code handler.write(data, len)}
 * with a copy of the bytes sent, on an IN endpoint {@code handler.read(buf, len, timeout)}, whose
 * bytes land in the caller's buffer; both return what the handler returns (-1 = failed transfer).
 * Other methods (controlTransfer, ...) run the framework's code, whose native part answers 0.
 * <li>{@link Permissions}: UsbManager.requestPermission answered as Android does once the user
 * chooses: with {@link #permissionAnswer} true the permission is granted (hasPermission turns
 * true), and the PendingIntent is sent with EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED
 * (= permissionAnswer; an immutable PendingIntent drops them, as on Android); null leaves the
 * request unanswered. Default true.
 * </ul>
 * Call {@link #reset()} after each test (in an @After method): it unplugs the handlers, numbers
 * devices from 1 again and sets the answer back to true; Robolectric runs the resetters of its own
 * shadows only (its UsbManager's device list is cleared by Robolectric).
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbConnection {

	/** The device side of the bulk endpoints. */
	public interface Device {
		/** Bulk OUT: takes len bytes, returns how many were taken (-1 = error). */
		int write(byte[] data, int len);

		/** Bulk IN: fills at most len bytes of buf, returns how many (-1 = nothing/error). */
		int read(byte[] buf, int len, int timeout);
	}

	private static final Map<String, Device> devices = new ConcurrentHashMap<>();
	private static int count;

	/** How the user answers the next permission requests: true grants, false refuses, null never answers. */
	public static volatile Boolean permissionAnswer = Boolean.TRUE;

	@RealObject
	private UsbDeviceConnection real;

	public static UsbDevice plug(int vendorId, int interfaceClass, Device handler) {
		UsbInterface usbInterface = new UsbInterface(0, 0, "if0", interfaceClass, 0, 0);
		usbInterface.setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "cfg", 0x80, 50);
		configuration.setInterfaces(new UsbInterface[] { usbInterface });
		String name = "/dev/bus/usb/001/" + String.format("%03d", ++count);
		UsbDevice device = new UsbDevice.Builder(name, vendorId, 0x0001, 0, 0, 0, "maker", "device", "1.0",
				new UsbConfiguration[] { configuration }, "1", false, false, false, false, false)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		shadowOf(manager()).addOrUpdateUsbDevice(device, false);
		devices.put(name, handler);
		return device;
	}

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		return true;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface intf) {
		return true;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		UsbDevice device = ReflectionHelpers.getField(real, "mDevice");
		Device handler = device == null ? null : devices.get(device.getDeviceName());
		if (handler == null) {
			return -1;
		}
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			return handler.write(Arrays.copyOfRange(buffer, offset, offset + length), length);
		}
		byte[] in = new byte[length];
		int n = handler.read(in, length, timeout);
		if (n > 0) {
			System.arraycopy(in, 0, buffer, offset, n);
		}
		return n;
	}

	public static void reset() {
		devices.clear();
		count = 0;
		permissionAnswer = Boolean.TRUE;
	}

	private static UsbManager manager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	/** Answers UsbManager.requestPermission with {@link #permissionAnswer}. */
	@Implements(UsbManager.class)
	public static class Permissions extends ShadowUsbManager {

		@Implementation
		protected void requestPermission(UsbDevice device, PendingIntent pi) {
			Boolean answer = permissionAnswer;
			if (answer == null) {
				return;
			}
			if (answer) {
				grantPermission(device);
			}
			try {
				pi.send(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
						.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, answer.booleanValue()));
			} catch (PendingIntent.CanceledException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
