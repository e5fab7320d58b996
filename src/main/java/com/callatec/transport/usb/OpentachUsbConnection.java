/*
 * Implements a BaseSession over two USB channels obtained from UsbChannels. The data channel
 * carries raw reads and writes, acknowledgement bytes and timeouts, while the master channel takes
 * one-shot commands such as the speed setting and the command sent on close. The static enabled
 * flag turns off master use for every session at once: processCommand then returns null, sendByte
 * only logs, and isReady reports false. Logging happens only when AppConfig.debugExtraction is
 * set.
 */
package com.callatec.transport.usb;

import java.io.IOException;

import valrotix.vu.lib.extraction.AppConfig;
import app.valrotix.core.vu.extract.NoResponseException;
import app.valrotix.core.vu.extract.VuException;
import b.c.a.a.j.session.BaseSession;
import b.c.a.a.j.transport.Channel;
import com.callatec.log.LogManager;

public class OpentachUsbConnection extends BaseSession {
	/**
	 * The flag is static and read on every call, so a change applies at once to all instances.
	 */
	public static boolean enabled = true;

	@Override
	protected int readInto(byte[] dst, int off, int count) throws IOException {
		return UsbChannels.getDataChannel().read(dst, off, count);
	}

	@Override
	public void sendByte(byte speed) throws VuException, IOException {
		if (enabled) {
			Channel master = UsbChannels.getMasterChannel();
			if (master == null || !master.isOpen())
				throw new VuException("CANNOT_CONNECT_MASTER");
			// The speed goes out as a one-byte command on the master channel and a reply is
			// awaited. It runs only after the master channel is confirmed open.
			processCommand(new byte[] { speed }, true);
		} else {
			log("WARN", "Se ignora la configuracion de velocidad");
		}
	}

	@Override
	public void setTimeout(long timeout) {
		UsbChannels.getDataChannel().setTimeout(timeout);
	}

	@Override
	public void log(String level, Object text) {
		if (AppConfig.debugExtraction) {
			// Only a Throwable or a String is logged. Other objects are dropped, as is everything
			// when debugging is off.
			if (text instanceof Throwable) {
				LogManager.getLogger().logException((Throwable) text);
			} else if (text instanceof String) {
				LogManager.getLogger().log(level, (String) text);
			}
		}
	}

	@Override
	public boolean isReady() {
		if (enabled) {
			try {
				Channel master = UsbChannels.getMasterChannel();
				return (master != null && master.isOpen());
			} catch (Throwable t) {
				log(null, t);
			}
		}
		return false;
	}

	@Override
	public byte[] processCommand(byte[] command, boolean expectResponse) throws IOException {
		return enabled ? UsbChannels.getMasterChannel().exchange(command, expectResponse) : null;
	}

	@Override
	public void openSession() {
		// The data channel is fetched whether or not the flag is set, and only a failure on the
		// master channel is caught and logged.
		UsbChannels.getDataChannel();
		if (enabled) {
			try {
				UsbChannels.getMasterChannel();
			} catch (Exception e) {
				log("ERRO", "No puedo abrir conexion master");
				log(null, e);
			}
		}
	}

	@Override
	public void setDelay(long timeout) {
		UsbChannels.getDataChannel().setResponseTimeout(timeout);
	}

	@Override
	protected void writeRaw(byte[] data) throws IOException {
		UsbChannels.getDataChannel().write(data);
	}

	@Override
	public void close() {
		log("INFO", "Sesion finalizada, cerrando conexiones");


		if (enabled) {
			try {
				processCommand(new byte[] { 7 }, true);
				log("INFO", "Reseteado el cable");
			} catch (Exception e) {
				log("ERRO", "Error reiniciando el cable");
				log(null, e);
			} finally {
				try {
					// The 2.5 second pause runs whether the command succeeded or failed, and
					// always before the data channel is closed. An interruption ends the pause
					// early and is not rethrown.
					Thread.sleep(2500);
				} catch (InterruptedException e) {
				}
			}
		}

		try {
			UsbChannels.getDataChannel().close();
			log("INFO", "Cerrada conexion OPENTACH");
		} catch (Exception e) {
			log("ERRO", "Error cerrando conexion usb OPENTACH");
			log(null, e);
		}
	}

	@Override
	protected int readHeaderByte() throws NoResponseException {
		return UsbChannels.getDataChannel().readAck();
	}

}
