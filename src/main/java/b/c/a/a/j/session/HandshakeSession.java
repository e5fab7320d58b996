/*
 * Implements the older handshake for ExtractSession and FullExtractSession. connect sends a start
 * byte, reads the reply under a 15-second delay, checks status, negotiates the default speed
 * unless resetting, and then retries a block read at slower speed indexes while the unit answers
 * with code 0x50. Frames use source address 0xF0. disconnect sends two closing frames and only
 * logs failures.
 */
package b.c.a.a.j.session;

import app.valrotix.core.vu.extract.ExtractorBase;
import app.valrotix.core.vu.extract.VuException;
import app.frames.InitFrame;
import app.frames.ReadBlockFrame;
import app.frames.ReadFrame;
import app.frames.StatusFrame;
import app.frames.WriteFrame;

import java.io.IOException;

public abstract class HandshakeSession
	extends ExtractorBase
{
	
	public HandshakeSession(SessionBase session)
	{
		super(session);
	}
	
	@Override
	protected void connect(boolean reset)
		throws VuException, IOException
	{
		log("INFO", "Inicio de comunicacion");
		
		try
		{
			// Byte 2 is sent only on a fresh start; a failure is only logged, and the read below
			// decides whether the session started.
			if(!reset) getProtocol().sendByte((byte)2);
		}
		catch(Exception e)
		{
			log(null, e);
		}
		
		try
		{
			// Se lee la respuesta a start comm.
			// No se hace nada con el resultado
			getDevice().setDelay(15000);
			// An IOException here becomes a VuException with the no-init-session key.
			extractWithRetry(new ReadFrame(getSourceAddress()), false);
			
		}
		catch(IOException e)
		{
			log(null, e);
			throw new VuException("error.extract.noinitsession");
		}
		finally
		{
			// The delay returns to 2000 even when the read fails.
			getDevice().setDelay(2000);
		}
		
		extractWithRetry(new StatusFrame(getSourceAddress()), false);
		
		if(!reset)
		{
			negotiateDefaultSpeed();
		}
		
		// Index 0 is left to negotiateDefaultSpeed; on code 0x50 the indexes from 1 are tried in
		// turn. With three speedCommands, indexes 1 and 2 are tried and a third 0x50 is rethrown.
		int speedIndex = 1;
		boolean success = true;
		
		do
		{
			try
			{
				extractWithRetry(new ReadBlockFrame(getSourceAddress()), false);
				success = true;
				break;
			}
			catch(VuException e)
			{
				if(e.getCode() == 0x50)
				{
					log("INFO", "renegociamos baudrate");
					if(speedIndex == speedCommands.length)
					{
						throw e;
					}
					negotiateSpeed(speedIndex++);
					success = false;
				}
				else
				{
					throw e;
				}
			}
		}
		while(!success);
	}
	
	@Override
	protected byte getSourceAddress()
	{
		// -16 is 0xF0 as a byte.
		return -16;
	}
	
	protected void disconnect()
	{
		try
		{
			// If the InitFrame fails the WriteFrame is skipped; the error is logged, never thrown.
			extractWithRetry(new InitFrame(getSourceAddress()), false);
			extractWithRetry(new WriteFrame(getSourceAddress()), false);
		}
		catch(Exception e)
		{
			log(null, e);
		}
	}
	
	public Link getProtocol()
	{
		return (Link)getDevice();
	}
}
