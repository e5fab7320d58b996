/*
 * Reads and writes framed messages over an abstract byte stream whose low-level reads and writes
 * subclasses provide. readFrame sizes each frame from its header, receive checks the trailing
 * checksum and waits past response-pending frames, and sendCommand writes a request then reads its
 * reply if it has one. Timeouts are static fields, so a change made through one instance holds for
 * all.
 */
package b.c.a.a.j.session;

import app.valrotix.core.device.ApduMessage;
import app.valrotix.core.vu.extract.CrcException;
import app.valrotix.core.vu.extract.NoResponseException;
import app.valrotix.core.vu.extract.VuException;
import app.frames.FinalFrame;
import app.frames.Frame;
import valrotix.util.DataUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class Protocol
	implements Transport2
{
	/**
	 * These timeouts are static and mutable, so they are shared by every instance.
	 * VuHandshake.connect sets shortTimeout and longTimeout to 40000; VuBaseSession.close restores them.
	 */
	public static long pollDelay = 8;
	public static long shortTimeout = 4000;
	public static long longTimeout = 9000;
	/**
	 * 1,200,000 ms is twenty minutes; it is used only while waiting after a response-pending frame
	 * for a FinalFrame marked final.
	 */
	public static long extendedTimeout = 1200000;

	protected abstract int readInto(byte[] buffer, int offset, int length)
		throws IOException;
	
	public abstract void log(String level, Object message);
	
	protected void verifyCrc(byte[] response)
		throws CrcException
	{
		// The last byte must equal DataUtils.checksum over all bytes before it; a mismatch is
		// logged and throws CrcException.
		byte crc = response[response.length - 1];
		byte calculated =
			DataUtils.checksum(response, response.length - 1);

		if(crc != calculated)
		{
			log("WARN", "El crc no era correcto!" +
				DataUtils.toHexByte(crc) + ", crc calculates: " + DataUtils.toHexByte(calculated));
			throw new CrcException();
		}
		else
		{
			log("INFO", "crc ok");
		}
	}

	protected byte[] readBytes(int length)
		throws IOException
	{
		// readInto may return fewer bytes than asked, so partial reads are added up until exactly
		// length bytes are in the buffer.
		byte[] buffer = new byte[length];
		int offset = 0;

		while(offset < length)
		{
			int read = readInto(buffer, offset, length - offset);

			if(read > 0)
			{
				offset += read;
			}
		}

		return buffer;
	}
	
	public byte[] receive(Frame command)
		throws CrcException, IOException
	{
		byte[] read = readFrame();
		
		log("INFO", "<--" + DataUtils.toHexString(read));
		verifyCrc(read);

		// Every pending frame is itself checked and followed by another read, so the result is
		// always the first frame that is not pending.
		while(isResponsePending(read))
		{
			log("INFO", "Recibida trama de responsepending: " +
					DataUtils.toHexString(read));
			
			// A FinalFrame marked final waits up to extendedTimeout; every other command waits up
			// to longTimeout.
			long timeout = (command instanceof FinalFrame &&
				((FinalFrame)command).isFinal())
					? extendedTimeout
					: longTimeout;
			
			setTimeout(timeout);
			
			read = readFrame();
			
			log("INFO", "<--" + DataUtils.toHexString(read));
			verifyCrc(read);
		}

		log("INFO", "not respone pending");
		
		return read;
	}

	protected boolean isResponsePending(byte[] data)
	{
		// A pending frame is exactly 8 bytes with 0x7F at index 4 and 0x78 at index 6; any other
		// length is never pending.
		if(data.length != 8)
		{
			return false;
		}

		boolean code7f = (data[4] == 0x7f);
		boolean code78 = (data[6] == 0x78);
		
		return code7f && code78;
	}

	@Override
	public byte[] sendCommand(ApduMessage apdu)
		throws VuException, IOException
	{
		// The message must be a Frame, or the cast throws ClassCastException.
		return sendCommand((Frame)apdu);
	}
	
	public synchronized byte[] sendCommand(Frame command)
		throws VuException, IOException
	{
		// Unlike VuBaseSession.exchangeFrame, no frame is dropped before the reply.
		writeRaw(command.toBytes());
		
		if(!command.hasLengthByte())
		{
			log("INFO", "El comando no tiene respuesta. Continuamos.");
			return null;
		}
		return receive(command);
	}
	
	protected abstract void writeRaw(byte[] buffer)
		throws IOException;
	
	protected abstract int readHeaderByte()
		throws NoResponseException;

	protected byte[] readFrame()
		throws IOException
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int first = readHeaderByte();
		output.write(first);

		// A 0x81 first byte means a fixed five-byte frame. Otherwise three header bytes follow,
		// the third giving the data length, then that many bytes plus the checksum; a third byte
		// of 0x05 yields 1 + 3 + 6 = 10 bytes.
		if((byte)first == (byte)0x81)
		{
			log("INFO", "Leyendo trama 0x81");
			byte[] header = readBytes(4);
			output.write(header);
		}
		else
		{
			log("INFO", "leyendo trama distinta a 0x81");
			byte[] header = readBytes(3);
			int length = DataUtils.toUnsignedInt(header[2]);
			output.write(header);

			log("INFO", "detecto " + length + " de longitud");
			
			byte[] data = readBytes(length + 1);
			output.write(data);
		}
		
		return output.toByteArray();
	}
}
