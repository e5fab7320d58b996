/*
 * Fixed set of five extraction parts built in the static initializer. The constructor is private,
 * so these five are the only instances, and list contains checks match by identity because equals
 * is not overridden. fromName maps an exact, case-sensitive name to its constant and returns null
 * for any other string, null included.
 */
package b.c.a.a.j.session;

public class VuPart
{
	private final String name;
	
	public static final VuPart RESUME;
	
	public static final VuPart ACTIVITIES;
	
	public static final VuPart TECHNICALDATA;
	
	public static final VuPart SPEED;
	
	public static final VuPart INCIDENTS_FAILS;
	
	private VuPart(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public static VuPart fromName(String name)
	{
	    // A null or differently cased name matches no branch and falls through to null.
	    if("INCIDENTS_FAILS".equals(name))
	    {
	        return INCIDENTS_FAILS;
	    }
	    if("SPEED".equals(name))
		{
			return SPEED;
		}
	    if("TECHNICALDATA".equals(name))
		{
	    	return TECHNICALDATA;
		}
	    if("ACTIVITIES".equals(name))
	    {
	        return ACTIVITIES;
	    }
	    if("RESUME".equals(name))
		{
			return RESUME;
		}
		return null;
	}
	
	@Override
	public String toString()
	{
		return "VUPart(" + name + ")";
	}
	
	static
	{
		// The final fields above get their values only here, at class load.
		RESUME = new VuPart("RESUME");
		ACTIVITIES = new VuPart("ACTIVITIES");
		TECHNICALDATA = new VuPart("TECHNICALDATA");
		SPEED = new VuPart("SPEED");
		INCIDENTS_FAILS = new VuPart("INCIDENTS_FAILS");
	}
}
