package com.callatec.transport.usb;

import app.valrotix.core.vu.extract.NoResponseException;

import com.callatec.transport.PipeInputStream;
import com.callatec.util.FileLogger;

import valrotix.util.DataUtils;

import java.io.IOException;

/**
 * Process-wide singleton that carries two logical channels over one USB link: DATA (byte 0 = 0x01)
 * and MASTER (byte 0 = 0x02). Incoming frames are split into one PipeInputStream per channel.
 */
public class UsbDevice2 extends BaseUsbConnection  {
	static UsbDevice2 instance = null;
	static Object lock = new Object();
	private static byte[] initDataFrame = {0x00,0x00,0x08,0x00,  0x08,  0x01,0x00, 0x01};
	private static byte[] initMasterFrame = {0x00,0x00,0x08,0x00,  0x08,  0x02,0x00, 0x02};
	/**
	 * Templates only. buildFrame copies them and sets the length in the copy.
	 */
	private static byte[] dataHeader = {0x01,0x00,0x00,0x00};
	private static byte[] masterHeader = {0x02,0x00,0x00,0x00};
	private final PipeInputStream dataPipe;
	private final PipeInputStream masterPipe;
	private Thread syncThread;	
	private boolean running = true;
	
	public enum Channel {
		DATA, MASTER
	}

	// Cabecera de 4 bytes con el canal; el byte 2 lleva la longitud total de la trama
	private byte[] buildFrame(Channel type, byte[] data) {
		byte[] header = dataHeader;
		if (type == Channel.MASTER) {
			header = masterHeader;
		}
		byte[] buffer = new byte[header.length+data.length];
		System.arraycopy(header, 0, buffer, 0, header.length);
		System.arraycopy(data, 0, buffer, header.length, data.length);
		// Only byte 2 is set, so a payload must fit in 251 bytes (4 + 251 = 255). For example, the
		// one-byte 0xFD sync frame gets length 5.
		buffer[2] = (byte) buffer.length;
		return buffer;
	}
	
	private UsbDevice2() throws IOException {
		FileLogger.debug("Creando pipes");
		dataPipe = new PipeInputStream();
		masterPipe = new PipeInputStream();
	}
	
	private void resetPipes() {
		try { 
			dataPipe.reset(); 
			masterPipe.reset(); 
		} catch (Exception e) {
			log(null, e);
		}

	}

	public static UsbDevice2 getInstance() throws IOException {
		synchronized(lock) {
			// A stopped instance is replaced, so after stop callers get a new object with empty
			// pipes.
			if ((instance != null) && (!instance.isRunning())) {
				instance = null;
			}
			if (instance == null) {
				instance = new UsbDevice2();
			}
			return instance;
		}
	}
	
	/**
	 * Lee un byte del buffer de lectura del canal indicado
	 */
	public int readByte(Channel channel) throws NoResponseException {
		// Any value other than DATA, including null, reads the master pipe.
		PipeInputStream pipe = (channel == Channel.DATA) ? dataPipe : masterPipe;
		return pipe.read();
	}

	/**
	 * Lee datos del dispositivo desde el buffer
	 * @param channel - canal del que leer
	 * @param buffer - bytes en el buffer de destino
	 * @param offset - posicion en el buffer de destino donde empezar a escribir
	 * @param len - numero maximo de bytes a leer
	 * @return Numero de bytes leidos
	 * @throws IOException si ha habido algun error de lectura
	 */
	public int readFrom(Channel channel, byte[] buffer, int offset, int len) throws IOException {
		PipeInputStream pipe = (channel == Channel.DATA) ? dataPipe : masterPipe;
		// Uses the inherited InputStream.read(byte[], int, int), which fills the buffer by calling
		// read() one byte at a time.
		return pipe.read(buffer, offset, len);
	}
	
	public void writeFrame(Channel type, byte[] data) throws IOException {
		byte[] fullFrame = buildFrame(type, data);
		log("INFO", "-->" + DataUtils.toHexString(fullFrame));
		writeRaw(fullFrame);
	}
	
	@Override
	public void stop() {
		this.running = false;
		// syncThread is null until run() starts it. The catch also covers that case.
		try { syncThread.interrupt(); } catch (Exception e) {}
		super.stop();
	}
	
	public void setTimeout(long millis) {
		dataPipe.setTimeout(millis);
		masterPipe.setTimeout(millis);
	}
	
	public void setIdleTimeout(long millis) {
		// no-op
	}
	
	@Override
	public void onConnected() {
		log("INFO", "Conectado");
		try {
			writeRaw(initDataFrame);
			writeRaw(initMasterFrame);
		} catch (IOException e) {
			log(null, e);
		}
	}

	@Override
	public void onDisconnected() {
		log("INFO", "desconectado");
		// Drops queued bytes so stale replies are not handed to readers after a reconnect.
		try { dataPipe.reset(); masterPipe.reset(); } catch (Exception e) {}
	}

	public void shutdown() {
		this.stop();
	}
	
	public boolean isRunning() {
		return this.running;
	}

	@Override
	public void onNotification(String notification) {
		log("INFO", "Nueva notificacion: " + notification);
	}

	// Trama: canal en el byte 0, longitud total (cabecera de 4 bytes incluida) en los bytes 2-3
	@Override
	protected void onDataReceived(byte[] data, int length) {
		// One buffer may hold several frames back to back. For example, a 6-byte frame followed by
		// a 5-byte frame moves offset 0 → 6 → 11.
		int offset = 0;
		int limit = Math.min(length, data.length);
		while (offset < limit) {
			if (limit - offset < 4) {
				log("ERRO", "Trama incompleta: " + (limit - offset) + " bytes");
				break;
			}
			int channel = data[offset+0];
			int frameLength = DataUtils.length(new byte[]{data[offset+3], data[offset+2]});
			log("INFO", "channel: " + channel + "framelength: " + frameLength);
			// A length under 4 would never advance offset or would give a negative payload size. A
			// truncated or bad frame stops parsing and drops the rest of the buffer.
			if ((frameLength < 4) || (frameLength > limit - offset)) {
				log("ERRO", "Longitud de trama no valida: " + frameLength);
				break;
			}
			byte[] payload = new byte[frameLength-4];
			System.arraycopy(data, offset+4, payload, 0, payload.length);
			// Header-only frames (length 4) queue nothing.
			if (payload.length > 0) {

				if (data[offset+0] == (byte)0x01) {
					dataPipe.addChunk(payload);
				}  else if (data[offset+0] == (byte)0x02) {
					if ((payload.length == 9) && ("ACMEWORKS".equals(new String(payload)))) {
						offset += frameLength;
						continue;
					}
					masterPipe.addChunk(payload);
				} else {
					// The payload is dropped and parsing continues with the next frame.
					log("ERRO", "ERRRRRRRROR ha llegado un " + (int)data[offset+0] + " como tipo de buffer!!!!!!!!!!!!!!!!!!!!");
				}
			}
			offset += frameLength;
		}
	}

	public byte[] transmitToMaster(byte[] data, boolean hasReply) throws IOException {
		// data must hold at least one byte. A leading 0x07 stops and closes the device before the
		// write below.
		if(data[0] == 0x07) {
			log("INFO",  "se quiere mandar un reset");
			log("INFO",  "esquivamos el reset y procedemos al close");
			this.stop();
			this.close();
		}
		// Clears both pipes so the reply read below cannot be a leftover byte from earlier
		// traffic.
		resetPipes();
		log("INFO", "Enviando por master --> " + DataUtils.toHexString(data));
		try {
			writeFrame(Channel.MASTER, data);
		} catch (IOException e) {
			throw new IOException(e.getMessage(), e);
		}
		if (hasReply) {
			// Only the master pipe's timeout: the data pipe keeps the one the session set.
			masterPipe.setTimeout(3000L);
			int resp = readByte(Channel.MASTER);
			if (resp < 0) throw new IOException("NO_DATA_RECEIVED_MASTER");
			// A reply counts only if it equals the first command byte, read unsigned like the reply.
			if (resp != (data[0] & 0xFF)) throw new IOException("SENDED_NOT_EQUAL_IN_MASTER " + resp + " " + data[0]); 
			log("INFO", "(master) Recibida respuesta: " + resp);
			return new byte[] {(byte)resp};
		}
		return null;
	}
	
	@Override
	public void run() {
		// Envia 0xFD por el canal master cada segundo mientras no se interrumpa
		syncThread = new Thread(new Runnable() {
			boolean active = true;

			@Override
			public void run() {
				log("INFO", "iniciado hilo de sincronizacion");
				while (active && (!Thread.currentThread().isInterrupted())) {
					try {
						Thread.sleep(1000L);
						writeRaw(buildFrame(Channel.MASTER, new byte[]{(byte)0xFD}));
					} catch (Throwable e) {
						log(null, e);
						active = false;
					}
				}
				log("INFO", "finalizando hilo de sincronizacion");
			}
			
		});
		syncThread.setDaemon(true);
		syncThread.setName("USBCommandListenerFD");
		syncThread.start();
		super.run();
	}

}
