package com.callatec.testing;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.vu.UsbCable;
import standin.vu.VehicleUnit;

/**
 * A vehicle unit on its USB cable plugged into the phone through {@link ShadowUsbConnection} (register its
 * shadows on the test class): a bulk OUT transfer feeds the cable, each packet of the cable is one bulk IN
 * transfer. Stop the returned cable after the test.
 */
public final class UsbCablePlug {

	private UsbCablePlug() {
	}

	public static UsbCable plug(VehicleUnit unit) {
		BlockingQueue<Integer> fromApp = new LinkedBlockingQueue<>();
		BlockingQueue<byte[]> toApp = new LinkedBlockingQueue<>();
		UsbCable cable = new UsbCable(unit, new InputStream() {
			public int read() {
				try {
					return fromApp.take();
				} catch (InterruptedException e) {
					return -1;
				}
			}
		}, new OutputStream() {
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) {
				toApp.add(Arrays.copyOfRange(b, off, off + len));
			}
		});
		cable.start();
		ShadowUsbConnection.plug(0x0403, 0xFF, new ShadowUsbConnection.Device() {
			public int write(byte[] data, int len) {
				for (int i = 0; i < len; i++)
					fromApp.add(data[i] & 0xFF);
				return len;
			}

			public int read(byte[] buf, int len, int timeout) {
				try {
					byte[] p = toApp.poll(timeout, TimeUnit.MILLISECONDS);
					if (p == null)
						return 0;
					System.arraycopy(p, 0, buf, 0, p.length);
					return p.length;
				} catch (InterruptedException e) {
					return -1;
				}
			}
		});
		return cable;
	}
}
