/*
 * Runs a short extraction over the handshake in VuHandshake. It opens the device, authenticates,
 * sends a list request and a read-length request, reads the summary and then the card data, and
 * disconnects. The summary must be non-null and is parsed for logging before the card data command
 * is sent. Progress is reported in five fixed steps. The device is closed in the finally block
 * whether or not a step fails.
 */
package app.session;

import valrotix.data.Generation;
import app.valrotix.data2.ActivityRecord;
import app.valrotix.core.vu.extract.CardLogger;
import app.frames.extended.ListFrame;
import app.frames.extended.ReadLengthFrame;

import java.util.ArrayList;
import java.util.List;

public class BasicVuExtract
	extends VuHandshake
{
	
	public BasicVuExtract(VuBasicSession session)
	{
		super(session);
	}
	
	/**
	 * Always exactly two entries, in this order: tagOne then tagNone; the ListFrame built from
	 * them is sent right after connect.
	 */
	private List<byte[]> buildRequests()
	{
		List<byte[]> requests = new ArrayList<byte[]>();		
		
		requests.add(ListFrame.tagOne);
		requests.add(ListFrame.tagNone);
		
		return requests;
	}
	
	@Override
	public void execute()
		throws Exception
	{
		try
		{
			getDevice().openSession();
			
			setTotalSteps(5);
			
			notifyMessage("message.extract.startcomm", null);
			
			connect(false);
			
			extractWithRetry(
				new ListFrame(
					getSourceAddress(),
					buildRequests()
				), true);
			
			extractWithRetry(new ReadLengthFrame(getSourceAddress()), true);
			
			notifyMessage("message.extract.vu.resume", null);
			log("INFO", "Extract_Resumen");
			
			Generation gen = detectGeneration();
			
			// The summary is only parsed and logged, as in ExtractSession; only the card data is written.
			byte[] summary = extractChecked(createActivityCommand((byte)0x01, null, null, gen), true, false);
			// A null summary ends the run here, before any card data is requested; the device is
			// still closed by the finally block.
			if(summary == null)
			{
				throw new Exception("error.extract.vu.errorresume");
			}
			
			ActivityRecord summaryRecord = new ActivityRecord();
			summaryRecord.process(summary, 2, gen);
			CardLogger.logCardInfo(summaryRecord);
			
			notifyMessage("message.extract.sc.data", null);
			log("INFO", "extrayendo datos de la tarjeta");

			// Type 1 is passed so createActivityCommand can send it as a one-byte payload;
			// createSubCommand copies that byte into each following part when the tag is of the
			// tag-six kind.
			extract(createActivityCommand((byte)0x06, null, new Byte((byte)1), gen));
			
			try
			{
				notifyMessage("message.extract.disconnecting", null);
				
				// A failure while finishing is only logged, so the finished message is still sent
				// and the device still closed.
				finish();
			}
			catch(Throwable t)
			{
				log("INFO", "Error cerrando la sesion.. desconectando igualmente");
			}
			
			notifyMessage("message.extract.finished", null);
		}
		
		finally
		{
			getDevice().close();
		}
	}
}
