/*
 * Runs a full extraction over the HandshakeSession handshake, driven by the dates and parts held
 * in SessionParams. After a reset and the summary read, it takes technical data, activities, speed
 * and incidents in that order, each only when selected. Selected activities add one step per day
 * to a base of eight. Disconnect errors are logged and skipped, and close errors are dropped.
 */
package b.c.a.a.j.session;

import valrotix.data.Generation;
import app.valrotix.core.device.Device;
import app.valrotix.core.vu.extract.VuException;

import java.io.IOException;
import java.util.Date;

public class FullExtractSession
	extends HandshakeSession
{
	
	public FullExtractSession(SessionParams session)
	{
		super(session);
	}
	
	@Override
	public synchronized void execute()
		throws Exception
	{
		Device device = getParams().getConnection();
		
		try
		{
			device.openSession();
			
			setTotalSteps(8);

			notifyMessage("message.extract.startcomm", null);
			
			resetConnection();

			notifyMessage("message.extract.vu.resume", null);
			log("INFO", "Extract_Resumen");
			
			Generation gen = detectGeneration();
			
			byte[] summary = extract(createActivityCommand((byte)0x01, null, null, gen));
			if(summary == null)
			{
				throw new Exception("error.extract.vu.errorresume");
			}
			
			notifyMessage("message.extract.vu.techdata", null);
			
			// Technical data comes before activities here, while FullVuExtract downloads
			// activities first.
			if(getParams().getVuParts().contains(VuPart.TECHNICALDATA))
			{
				log("INFO", "Extract_DatosTecnicos");
				extract(createActivityCommand((byte)0x05, null, null, gen));
			}
			
			if(getParams().getVuParts().contains(VuPart.ACTIVITIES))
			{
				// The session id is passed where FullVuExtract passes the request label.
				Object[] downloadPeriod = computeDownloadPeriod(
					summary, getParams().getSessionId(),
					getParams().getStartDate(), getParams().getEndDate(), gen);
				
				Long total = (Long)downloadPeriod[0];
				int numDays = (Integer)downloadPeriod[1];
				
				// One more step for each day. For example, 30 days give 38 steps.
				setTotalSteps(numDays + 8);
				
				downloadDays(numDays, total, gen);
			}

			// Part messages are sent even for parts that were not selected.
			notifyMessage("message.extract.vu.speed", null);
			
			if(getParams().getVuParts().contains(VuPart.SPEED))
			{
				log("INFO", "Extract_DatosVelocidad");
				extract(createActivityCommand((byte)0x04, null, null, gen));
			}
			
			notifyMessage("message.extract.vu.incidencesfails", null);
			
			if(getParams().getVuParts().contains(VuPart.INCIDENTS_FAILS))
			{
				log("INFO", "Extract_IncidenciasFallos");
				extract(createActivityCommand((byte)0x03, null, null, gen));
			}
			
			try
			{
				notifyMessage("message.extract.disconnecting", null);
				
				disconnect();
			}
			catch(Throwable t)
			{
				log("ERRO", "Error cerrando la sesion. desconectando igualmente");
				log(null, t);
			}
			
			notifyMessage("message.extract.finished", null);
		}
		finally
		{
			try
			{
				// An exception from closing is dropped so it cannot replace one from the try
				// block.
				device.close();
			}
			catch(Exception e)
			{
			}
		}
	}
	
	/**
	 * Logs around the day notification, then delegates; currentFile is in seconds and is
	 * multiplied by 1000 for the Date.
	 */
	@Override
	protected byte[] extractActivity(Long currentFile,
		Generation gen)
		throws VuException, IOException
	{
		log("INFO", "notify extract activity event");
		notifyMessage("message.extract.vu.activity", 
			new Object[] { new Date(currentFile.longValue() * 1000) });
		log("INFO", "end notify activity event");
		
		return super.extractActivity(currentFile, gen);
	}
	
	/**
	 * Announces the baud rate change before the inherited reset runs.
	 */
	@Override
	protected void resetConnection()
	{
		notifyMessage("message.extract.setbaudrate", null);
		super.resetConnection();
	}
	
	public SessionParams getParams()
	{
		return (SessionParams)getSession();
	}
}
