/*
 * Adapts Protocol into the VuChannel that VuHandshake drives, adding a tester presenter that runs
 * between commands. openSession must run first: it creates the presenter and saves the shared
 * static timeouts, which connect later raises and close restores. Commands pass through
 * sendCommand, which pauses the presenter around exchangeFrame. exchangeFrame writes the frame and
 * drops one incoming frame before reading the real reply.
 */
package app.session;

import app.valrotix.core.device.ApduMessage;
import app.valrotix.core.vu.extract.CrcException;
import app.valrotix.core.vu.extract.NoResponseException;
import app.valrotix.core.vu.extract.VuException;
import app.frames.Frame;
import app.frames.extended.ActivateFrame;
import app.frames.extended.ZeroFrame;
import b.c.a.a.j.session.Protocol;

import java.io.IOException;

public abstract class VuBaseSession
	extends Protocol
	implements VuChannel
{
  protected TesterPresenter handler;
  /** Protocol's timeouts before the session, which VuHandshake.connect raises; close puts them back. */
  private long previousShortTimeout, previousLongTimeout;
  
	/**
	 * Only reads a reply; nothing is written, so the request must already be on the line.
	 */
	@Override
	public byte[] transmitApdu(ApduMessage apdu)
		throws CrcException, IOException
	{
		return super.receive((Frame)apdu);
	}
  
  @Override
  public void openSession()
    throws IOException
  {
    this.handler = new TesterPresenter(this);
    this.previousShortTimeout = Protocol.shortTimeout;
    this.previousLongTimeout = Protocol.longTimeout;
  }

	/**
	 * ActivateFrame neither stops nor restarts the presenter; ZeroFrame stops it and leaves it
	 * stopped; every other frame stops it and restarts it even when the exchange throws.
	 */
	@Override
	public byte[] sendCommand(Frame command)
    throws VuException, IOException
	{
    try
    {
      if (!(command instanceof ActivateFrame)) {
        this.handler.stopTask();
      }
      return exchangeFrame(command);
    }
    finally
    {
      if (!(command instanceof ActivateFrame) && !(command instanceof ZeroFrame)) {
        this.handler.start();
      }
    }
	}

	@Override
	public byte getStatus()
		throws NoResponseException
	{
		// The int from readHeaderByte is narrowed to its low eight bits.
		return (byte) readHeaderByte();
	}
	
	public synchronized byte[] exchangeFrame(Frame command)
		throws VuException, IOException
	{
		writeRaw(command.toBytes());
		
		// se lee una trama antes de la respuesta y se descarta
		readFrame();
		
		if(!command.hasLengthByte())
		{
			log("INFO", "El comando no tiene respuesta. Continuamos.");
			return null;
		}
		// Commands without a length byte return null, but only after the extra frame has been read
		// and dropped.
		return receive(command);
	}
	
	@Override
	public void close()
	{
	  // Stops the presenter and restores the timeouts; openSession must have run before this.
	  this.handler.stop();
	  Protocol.shortTimeout = previousShortTimeout;
	  Protocol.longTimeout = previousLongTimeout;
	}
}
