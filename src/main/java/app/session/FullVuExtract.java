/*
 * Runs a full extraction over the VuHandshake handshake. It authenticates, asks for a 100-year
 * window of data, reads the summary, then downloads each part the session request selects.
 * Selected activities add one progress step per day to the base of eight; technical data, speed
 * and incidents are one command each. Finishing errors are logged and skipped, and close errors
 * are dropped, so a failure late in the run does not mask earlier results.
 */
package app.session;

import valrotix.data.Generation;
import app.valrotix.core.vu.extract.VuException;
import app.frames.ConfigFrame;
import app.frames.extended.ListFrame;
import app.frames.extended.ReadLengthFrame;
import b.c.a.a.j.session.VuPart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FullVuExtract
	extends VuHandshake
{
	
	public FullVuExtract(SessionRequest session)
	{
		super(session);
	}
	
	/**
	 * Builds five entries: tagOne, the start and end seconds encoded by ConfigFrame.encodeLength
	 * and joined by ListFrame.concatPair, then tagThree, tagFour and tagFive.
	 */
	private List<byte[]> buildDateRangeRequests(long startDate, long endDate)
	{
		List<byte[]> requests = new ArrayList<byte[]>();
		
		byte[] startBytes = ConfigFrame.encodeLength(new Long(startDate));
		byte[] endBytes = ConfigFrame.encodeLength(new Long(endDate));
		
		requests.add(ListFrame.tagOne);
		requests.add(ListFrame.concatPair(startBytes, endBytes));
		requests.add(ListFrame.tagThree);
		requests.add(ListFrame.tagFour);
		requests.add(ListFrame.tagFive);
		
		return requests;
	}
	
	@Override
	public synchronized void execute()
		throws Exception
	{
		try
		{
			getDevice().openSession();
			
			setTotalSteps(8);

			notifyMessage("message.extract.startcomm", null);
			
			connect(false);
			
			// The window ends now and begins 100 calendar years earlier; Calendar does the year
			// subtraction, so day and time of day are kept.
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(System.currentTimeMillis()));
			Date endDate = cal.getTime();
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 100);
			Date startDate = cal.getTime();
			
			long start, end;
			// Both bounds go from milliseconds to whole seconds by integer division, so 1,500 ms
			// becomes 1.
			start = startDate.getTime() / 1000;
			end = endDate.getTime() / 1000;
			
			extractWithRetry(
				new ListFrame(
					getSourceAddress(),
					buildDateRangeRequests(start, end)
				), true);			
			
			extractWithRetry(new ReadLengthFrame(getSourceAddress()), true);
			
			notifyMessage("message.extract.vu.resume", null);
			log("INFO", "Extract_Resumen");
			
			Generation gen = detectGeneration();
			
			byte[] summary = extract(createActivityCommand((byte)0x01, null, null, gen));
			if(summary == null)
			{
				throw new Exception("error.extract.vu.errorresume");
			}
			
			// Activities are downloaded before technical data here, while FullExtractSession takes
			// technical data first.
			if(getParams().getItems().contains(VuPart.ACTIVITIES))
			{
				Object[] downloadPeriod = computeDownloadPeriod(
					summary, getParams().getLabel(), getParams().getFromDate(), getParams().getToDate(), gen);
				
				// computeDownloadPeriod must return the Long total at index 0 and the day count as
				// an Integer at index 1, or these casts fail.
				Long total = (Long)downloadPeriod[0];
				int numDays = (Integer)downloadPeriod[1];
				
				// One more step for each day. For example, 10 days give 18 steps.
				setTotalSteps(numDays + 8);
				
				downloadDays(numDays, total, gen);
			}
			
			// Each part's message is sent whether or not that part was selected, so the progress
			// text advances either way.
			notifyMessage("message.extract.vu.techdata", null);
			
			if(getParams().getItems().contains(VuPart.TECHNICALDATA))
			{
				log("INFO", "Extract_DatosTecnicos");
				extract(createActivityCommand((byte)0x05, null, null, gen));
			}

			notifyMessage("message.extract.vu.speed", null);
			
			if(getParams().getItems().contains(VuPart.SPEED))
			{
				log("INFO", "Extract_DatosVelocidad");
				extract(createActivityCommand((byte)0x04, null, null, gen));
			}
			
			notifyMessage("message.extract.vu.incidencesfails", null);
			
			if(getParams().getItems().contains(VuPart.INCIDENTS_FAILS))
			{
				log("INFO", "Extract_IncidenciasFallos");
				extract(createActivityCommand((byte)0x03, null, null, gen));
			}
			
			try
			{
				notifyMessage("message.extract.disconnecting", null);
				
				finish();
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
			// An exception from closing is dropped so it cannot replace an exception thrown by the
			// try block.
			try
			{
				getDevice().close();
			}
			catch(Exception e)
			{
			}
		}
	}
	
	/**
	 * Reports the day being fetched, then delegates; currentFile is in seconds, so 86400 becomes a
	 * Date one day after the epoch.
	 */
	@Override
	protected byte[] extractActivity(Long currentFile,
		Generation gen)
		throws VuException, IOException
	{
		notifyMessage("message.extract.vu.activity", 
			new Object[] { new Date(currentFile.longValue() * 1000) });
		
		return super.extractActivity(currentFile, gen);
	}
	
	/**
	 * Casts the session to SessionRequest, the type the constructor receives and the source of the
	 * selected parts, label and dates.
	 */
	public SessionRequest getParams()
	{
		return (SessionRequest)getSession();
	}
}
