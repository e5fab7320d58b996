/*
 * Runs a short extraction over the HandshakeSession handshake. It opens the device, resets the
 * connection, reads the summary and parses it for logging, then writes the card data to the
 * session output stream and disconnects. Five fixed progress steps are reported. The device is
 * closed in the finally block.
 */
package b.c.a.a.j.session;

import valrotix.data.Generation;
import app.valrotix.data2.ActivityRecord;
import app.valrotix.core.device.Device;
import app.valrotix.core.vu.extract.CardLogger;
import app.valrotix.core.vu.extract.VuException;

import java.io.IOException;

public class ExtractSession
	extends HandshakeSession
{
	
	public ExtractSession(LegacySession session)
	{
		super(session);
	}
	
	@Override
	public void execute()
		throws VuException, IOException
	{
		Device device = getSession().getConnection();
		
		setTotalSteps(5);
		
		try
		{
			device.openSession();
			notifyMessage("message.extract.startcomm", null);
			log("INFO", "iniciando comunicacion");
			resetConnection();
			
			notifyMessage("message.extract.vu.resume", null);
			log("INFO", "extrayendo resumen");
			
			Generation gen = detectGeneration();
			
			// The summary is parsed into an ActivityRecord only so CardLogger can log it.
			byte[] summary = extractWithRetry(createActivityCommand((byte)0x01, null, null, gen), true);
			
			ActivityRecord summaryRecord = new ActivityRecord();
			summaryRecord.process(summary, 2, gen);
			CardLogger.logCardInfo(summaryRecord);
			
			notifyMessage("message.extract.sc.data", null);
			log("INFO", "extrayendo datos de la tarjeta");
			
			byte[] card = extractWithRetry(createActivityCommand((byte)0x06, null, null, gen), true);
			
			// The card data bytes are written straight to the session's output stream.
			getSession().getOutputStream().write(card);
			
			notifyMessage("message.extract.disconnecting", null);
			log("INFO", "desconectando");
			
			disconnect();
			
			notifyMessage("message.extract.finished", null);
		}
		finally
		{
			// Unlike FullExtractSession, an exception from close here propagates.
			device.close();
		}
	}
}
