/*
 * Carries the session id, date range and selected parts that FullExtractSession reads, on top of
 * the plain session wiring. All fields are final and set once; the parts list is stored as given,
 * so a caller's later changes to it show through getVuParts.
 */
package b.c.a.a.j.session;

import app.valrotix.core.device.Transport;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public class SessionParams
	extends SessionBase
{
	private final Date startDate, endDate;
	private final List<VuPart> vuParts;
	private final String sessionId;
	
	public SessionParams(
		Transport transport,
		OutputStream output,
		Link link,
		String sessionId,
		Date startDate,
		Date endDate,
		List<VuPart> vuParts)
	{
		super(transport, output, link);
		
		this.sessionId = sessionId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.vuParts = vuParts;
	}
	
	public Date getStartDate()
	{
		return startDate;
	}
	
	public Date getEndDate()
	{
		return endDate;
	}
	
	public List<VuPart> getVuParts()
	{
		return vuParts;
	}

	public String getSessionId()
	{
		return sessionId;
	}
}
