/*
 * Supplies VuBaseSession's low-level reads and writes through the shared channels in UsbChannels.
 * Header bytes and raw writes go to the data channel, and command exchanges go to the master
 * channel. Readiness also depends on OpentachUsbConnection.enabled. close shuts down data first,
 * then, when enabled, sends the cable reset and closes master.
 */
package com.callatec.transport.usb;

import app.session.VuBaseSession;

import valrotix.vu.lib.extraction.AppConfig;
import app.valrotix.core.vu.extract.NoResponseException;
import app.valrotix.core.vu.extract.VuException;

import com.callatec.log.LogManager;

import java.io.IOException;

/**
 * USB session. Data goes over the DATA channel; speed and reset commands go over MASTER, and only
 * while OpentachUsbConnection.enabled.
 */
public class UsbConnection extends VuBaseSession {

	
	@Override
	protected int readHeaderByte() throws NoResponseException {
		return UsbChannels.getDataChannel().readAck();
	}

	@Override
	protected int readInto(byte[] buffer, int offset, int len) throws IOException {
		 
		return UsbChannels.getDataChannel().read(buffer, offset, len);
	}

	@Override
	public void sendByte(byte speed) throws VuException, IOException {
		if (OpentachUsbConnection.enabled) {
			if (UsbChannels.getMasterChannel() == null || !UsbChannels.getMasterChannel().isOpen()) throw new VuException("CANNOT_CONNECT_MASTER");
			// Sent as a one-byte master command that expects an echo; transmitToMaster throws
			// IOException when the reply byte differs from the byte sent.
			processCommand(new byte[] {speed}, true);
		} else {
			log("WARN", "Se ignora la configuracion de velocidad");
		}
	}

	@Override
	public void setTimeout(long millis) {
		UsbChannels.getDataChannel().setTimeout(millis);
	}

	@Override
	public void log(String type, Object message) {
		// Nothing is logged unless AppConfig.debugExtraction. Messages that are neither Throwable nor
		// String are ignored.
		if (!AppConfig.debugExtraction) return;
		if (message instanceof Throwable) {
			LogManager.getLogger().logException((Throwable)message);
		} else if (message instanceof String) {
			LogManager.getLogger().log(type, (String)message);
		}
	 
	}

	@Override
	public boolean isReady() {
		if (!OpentachUsbConnection.enabled) return false;
		else try { 
			// Exceptions from the device lookup, such as the RuntimeException wrapping an
			// IOException, are logged and reported as not ready instead of propagating.
			return UsbChannels.getMasterChannel() != null && UsbChannels.getMasterChannel().isOpen(); 
		} catch(Throwable t) {
			log(null, t);
		}
		return false;
	}
 
	@Override
	public byte[] processCommand(byte[] command, boolean hasReply) throws IOException {
		if (OpentachUsbConnection.enabled) {
			// When disabled, null comes back without touching the device, which callers cannot
			// tell apart from a command sent without a reply.
			return UsbChannels.getMasterChannel().exchange(command, hasReply);
		} else {
			return null;
		}
	}

	@Override
	public void openSession() throws IOException {
		super.openSession();
		// Only returns the shared object; the UsbDevice2 singleton is looked up later, on each
		// channel call.
		UsbChannels.getDataChannel();
		
		if (OpentachUsbConnection.enabled) {
			try { 
				UsbChannels.getMasterChannel();
			} catch(Exception e) {
				log("ERRO", "No puedo abrir conexion master"); log(null, e);
			} 
			
		}
		
	}

	@Override
	public void setDelay(long millis) {
		// The value reaches UsbDevice2.setIdleTimeout, whose body is empty, so it has no effect on
		// USB.
		UsbChannels.getDataChannel().setResponseTimeout(millis);
	}

	@Override
	protected void writeRaw(byte[] buffer) throws IOException {
		UsbChannels.getDataChannel().write(buffer);
	}


	
	

	
	@Override
	public void close() {
		super.close();
		log("INFO", "Sesion finalizada, cerrando conexiones");
		// Each teardown step has its own try/catch, so a failure is logged and the later steps
		// still run.
		try { 
			UsbChannels.getDataChannel().close();
			log("INFO", "Cerrada conexion SAMPLECORP");
		} catch(Exception e) {
			log("ERRO", "Error cerrando conexion usb SAMPLECORP");
			log(null,e);
		}
		if (OpentachUsbConnection.enabled) {
			try {
				// transmitToMaster treats a first byte of 0x07 specially, stopping and closing the
				// device before it writes the frame.
				this.processCommand(new byte[] {(byte)0x07}, true);
				log("INFO",  "Reseteado el cable");
			} catch (Exception e) { log("ERRO", "Error reiniciando el cable"); log(null,e); } finally {
				// The 2.5-second pause sits in finally, so close blocks that long whether the
				// reset succeeded or failed.
				try { Thread.sleep(2500L); } catch (InterruptedException e) {}
			}
			
			
			try { 
				UsbChannels.getMasterChannel().close();
				log("INFO", "Cerrada conexion MASTER");
			}
			
			catch(Exception e) {log("ERRO", "Error cerrando conexion usb MASTER");log(null,e);}
		} 
		  
	}

	

	

}
