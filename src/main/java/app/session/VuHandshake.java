/*
 * Implements the unit handshake and frame rules for the extractors in this package. connect drives
 * the master adapter, raises timeouts, starts a diagnostic session and, unless resetting,
 * authenticates by relaying APDUs between the unit and the remote card. Activity commands are
 * TerminalFrames from source address 0xFB. createSubCommand rebuilds each later part from the
 * first request's tag and payload. checkContinuity compares reply bytes with request bytes to
 * catch out-of-order replies.
 */
package app.session;

import valrotix.data.Generation;
import app.valrotix.core.vu.extract.ExtractorBase;
import app.valrotix.core.vu.extract.VuException;
import app.frames.ConfigFrame;
import app.frames.FinalFrame;
import app.frames.ReadFrame;
import app.frames.extended.ConcatFrame;
import app.frames.extended.PollFrame;
import app.frames.extended.ProbeFrame;
import app.frames.extended.SetFrame;
import app.frames.extended.TerminalFrame;
import app.frames.extended.ZeroFrame;
import b.c.a.a.j.session.Protocol;
import valrotix.util.DataUtils;

import java.io.IOException;

public abstract class VuHandshake
	extends ExtractorBase
{
	public VuHandshake(VuSessionBase session)
	{
		super(session);
	}
	
	/**
	 * Requests are TerminalFrames, counter 1 for the first part, so that createSubCommand can
	 * build the request for each following part from them.
	 */
	@Override
	protected FinalFrame createActivityCommand(int activityId, Long downloadDate, Byte type,
		Generation generation)
	{
		// The tag depends on both the activity id and the generation.
		byte tag = ConfigFrame.selectTag(activityId, generation);
		// A tag-two command carries downloadDate encoded by ConfigFrame.encodeLength; any other
		// carries the type as one byte, or no data when type is null.
		byte[] data = ConfigFrame.isTagTwo(tag) ? ConfigFrame.encodeLength(downloadDate)
			: (type != null ? new byte[] { type } : null);
		return new TerminalFrame(getSourceAddress(), tag, 1, data);
	}
	
	@Override
	protected FinalFrame createSubCommand(FinalFrame frame, byte[] response, int counter)
		throws VuException
	{
		byte[] request = frame.toBytes();
		// The tag sits at index 7 of the encoded frame and its payload starts at index 8. A
		// tag-two request keeps bytes 8 to 11 and a tag-six request keeps byte 8, so the follow-up
		// differs only in counter.
		byte tag = request[7];
		byte[] data = null;
		
		if(ConfigFrame.isTagTwo(tag))
		{
			data = new byte[4];
			System.arraycopy(request, 8, data, 0, 4);
		}
		else if(ConfigFrame.isTagSix(tag))
		{
			data = new byte[1];
			data[0] = request[8];
		}

		return new TerminalFrame(getSourceAddress(), tag, counter, data);
	}

	@Override
	protected void connect(boolean reset)
		throws VuException, IOException
	{
		byte[] response, remainder;
		ConcatFrame request;
		
		log("INFO", "Configurando master a 0x08 (K-Line sin paridad)");
		log("INFO", "(master) --> 0x08");
    // processCommand sends a one-byte command to the master; 0x08 is sent first on both paths.
    getDevice().processCommand(new byte[] { 8 }, true);

		log("INFO", "Start communication");

    // The retry path writes the ReadFrame through sendCommand. The other path only reads the reply
    // with transmitApdu, after transmitting 0x09.
    if (getCardSession().isRetryEnabled())
    {
      log("INFO", "(master) --> 0x0A");
      getDevice().processCommand(new byte[] { 10 }, false);
      
      // Device and shared Protocol timeouts are raised to 40000 ms before the first reply is read,
      // on both paths.
      getDevice().setTimeout(40000L);
      // These static timeouts change for every Protocol instance until VuBaseSession.close.
      Protocol.shortTimeout = 40000L;
      Protocol.longTimeout = 40000L;
      
      getDevice().sendCommand(new ReadFrame(getSourceAddress()));
    }
    else
    {
      getDevice().setTimeout(40000L);
      Protocol.shortTimeout = 40000L;
      Protocol.longTimeout = 40000L;
      
      log("INFO", "(master) --> 0x09");
      getDevice().processCommand(new byte[] { 9 }, false);
      
      if(getCardSession().isExtended())
      {
      	// In extended mode one byte is consumed here, before the ReadFrame reply is read.
      	byte status = ((VuChannel)getDevice()).getStatus();
      	log("WARN", "Read wakeup echo (bug?): " + DataUtils.toHexByte(status));
      }
      
      ((VuChannel)getDevice()).transmitApdu(new ReadFrame(getSourceAddress()));
    }
		
		log("INFO", "Start diagnostic session");
		extractWithRetry(new PollFrame(getSourceAddress()), false);
		
		if(!reset)
		{
			// A failure closing a previous session is ignored so authentication still goes ahead.
			try
			{
				log("INFO", "Close previous");
				extractWithRetry(new ProbeFrame(getSourceAddress()), false);
			}
			catch(Exception e)
			{
			}
		
			log("INFO", "Conectando con el servidor para obtener ATR");
			
			// A null ATR aborts with the no-company-card error before anything is sent to the
			// unit.
			byte[] atr = getCardSession().getCard().readCard();
			
			if(atr == null)
			{
				throw new VuException("error.extract.vu.nocompanycardready");
			}
			
			log("INFO", "ATR remoto conseguido");
			
			log("INFO", "Remote companyCardReady");
			extractWithRetry(new SetFrame(getSourceAddress(), atr), false);
			
			log("INFO", "CompanyCardToVUData(null)");
			// The first ConcatFrame has no payload; each later one carries the card's reply to the
			// APDU the unit just sent.
			response = extractWithRetry(
				new ConcatFrame(getSourceAddress(), null), false);
			
			// Byte 4 equal to 0x04 means the unit sent an APDU for the card; bytes from index 5 to
			// the end are relayed, so a 12-byte response gives a 7-byte APDU.
			while(response[4] == (byte)0x04)
			{
				remainder = relayApdu(response, 5);
				request = new ConcatFrame(getSourceAddress(), remainder);
				response = extractWithRetry(request, false);
			}
			
			// Any value of byte 4 other than 0x06 ends authentication with an error that carries
			// that byte.
			if(response[4] != (byte)0x06)
			{
				log("WARN", "FINALIZANDO CON TRAMA RECIBIDA: " + DataUtils.toHexString(response));
				throw new VuException("error.extract.vu.nosuccededauth", response[4]);
			}
			log("INFO", "Authentication succeeded!!");

		}
	}

	@Override
	protected void checkContinuity(byte[] request, byte[] response, int counter)
		throws VuException
	{
		// Bytes 5 and 6 of the reply must equal those of the request; a mismatch in either throws
		// with code 0x01.
		boolean first = (response[5] == request[5]);
		boolean second = (response[6] == request[6]);
		
		first = first && second;
		
		if(!first)
		{
			throw new VuException("error.extract.vu.continuityerror", (byte)0x01);
		}
	}

	protected byte[] relayApdu(byte[] frame, int offset)
		throws VuException, IOException
	{
		// A frame no longer than offset gives an empty APDU.
		int len = frame.length - offset;

		byte[] apdu = new byte[len];
		System.arraycopy(frame, offset, apdu, 0, len);

		log("INFO", "Enviamos APDU al servidor " + DataUtils.toHexString(apdu));

		byte[] response = getCardSession().getCard().sendCard(apdu);

		log("INFO", "Respuesta recibida del servidor " + DataUtils.toHexString(response));

		return response;
	}
	
	@Override
	protected byte[] getSubheader(byte[] frame)
	{
		// Returns bytes 4 and 7, in that order.
		return new byte[] { frame[4], frame[7] };
	}
	
	@Override
	protected byte getSourceAddress()
	{
		// 0xFB is the source address of every frame built by this extractor.
		return (byte) 0xfb;
	}
	
	protected void finish()
		throws VuException, IOException
	{
		// The ZeroFrame ends the session; through VuBaseSession.sendCommand it also leaves the
		// tester presenter stopped.
		ZeroFrame zero = new ZeroFrame(getSourceAddress());
		extractWithRetry(zero, false);
	}
	
	public VuSessionBase getCardSession()
	{
		return (VuSessionBase)getSession();
	}
}
