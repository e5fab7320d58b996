package app.valrotix.data2;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import valrotix.data.Generation;
import valrotix.data.Processor;
import valrotix.util.DataUtils;

/**
 * Clase para almacenar un timestamp UTC que representa el número de segundos que
 * han transcurrido desde la medianoche del 1 de enero de 1970.
 * Se soporta tanto GEN1 como GEN2
 */
public class TimeReal implements Processor {

	protected Long timestamp;

	@Override
	public int getCount() {
		return 4;
	}
	
	public void setTimestamp(Long timestampValue) {
		timestamp = timestampValue;	
	}

	@Override
	public void process(byte[] buffer, int offset, Generation generation) {
		// A null buffer leaves the timestamp as it was instead of failing.
		if (buffer != null) {
			if (buffer.length - offset < 4) {
				throw new IllegalArgumentException(
						"TimeReal length must be 4");
			}

			long timestampValue = DataUtils.bytesToLong(buffer, offset, 4);
			// Raw 0 and 4294967295 (all four bytes set) both mean no time and are stored as null.
			setTimestamp(timestampValue == 0L || timestampValue == 4294967295L ? null : timestampValue);
		}
	}

	/**
	 * Obtiene la fecha en format Calendar
	 */
	public Calendar getCalendar() {
		if (getTimestamp() == null) {
			return null;
		} else {
			Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// Seconds are multiplied by 1000 for Date. For example, 86400 gives 2 January 1970
			// 00:00 UTC.
			result.setTime(new Date(getTimestamp() * 1000));
			return result;
		}
	}

	/**
	 * Obtiene la fecha en format Date
	 */
	public Date getDate() {
		if (getTimestamp() == null) {
			return null;
		} else {
			return getCalendar().getTime();
		}
	}

	/**
	 * Obtiene el timestamp desde la medianoche del 1/1/1970. Es nulo
	 * cuando el valor leído es 0 o 4294967295
	 */
	public Long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		Calendar cal = getCalendar();
		// Returns null, not a string, when no timestamp is set.
		return cal == null ? null : cal.getTime().toString();
	}
}
