/*
 * Holds the upload parameters that are serialized to JSON in the multipart inputParameters part.
 * Jackson reads the private fields directly, so no getters are needed, and null fields are
 * dropped. Because analyze is a primitive boolean, it can never be null and is always written.
 */
package com.callatec.tacho;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TachoFileUploadRequest {

	private boolean analyze;
	private String cif;
	private String downloadDateTime;
	private String latitude;
	private String longitude;

	private String reportMail;
	private String sourceType;

	private String contract;

	public void setDownloadDateTime(String downloadDateTime) {
		this.downloadDateTime = downloadDateTime;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setCif(String cif) {
		// The value is not stored
	}


	public void setReportMail(String reportMail) {
		this.reportMail = reportMail;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	@Override
	public String toString() {
		// Lists all eight fields, including null ones that the JSON form leaves out.
		return "TachoFileUploadRequest [" +
				"analyze=" + analyze +
				", cif=" + cif +
				", downloadDateTime=" + downloadDateTime +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", reportMail=" + reportMail +
				", sourceType=" + sourceType +
				", contract=" + contract +
				"]";
	}

}
