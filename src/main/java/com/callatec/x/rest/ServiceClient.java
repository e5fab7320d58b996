/*
 * Wraps the two REST services so that callers get domain lists, or a RestServiceException carrying
 * a short error code. Each call builds its request bean, invokes the service, checks the response
 * code with checkCode and returns the list inside the response. settings, restService and
 * stationsService must all be set before any call or configureUrls, as ServiceProvider does.
 */
package com.callatec.x.rest;

import com.callatec.OpentachApplication;
import com.callatec.log.LogManager;
import com.callatec.opentach.activities.stations.beans.StationList;
import com.callatec.opentach.activities.surveys.beans.QuestionList;
import com.callatec.opentach.activities.surveys.beans.RestOptionsSend;
import com.callatec.opentach.activities.surveys.beans.RestSurveyRequest;
import com.callatec.opentach.activities.surveys.beans.RestSurveysRequest;
import com.callatec.opentach.activities.surveys.beans.SendOptionsResponseList;
import com.callatec.opentach.activities.surveys.beans.SurveyList;
import com.callatec.opentach.rest.beans.RestResponseOptions;
import com.callatec.opentach.rest.beans.RestResponseQuestions;
import com.callatec.opentach.rest.beans.RestResponseStations;
import com.callatec.opentach.rest.beans.RestResponseSurveys;
import com.callatec.opentach.rest.beans.RestServiceException;

import java.util.List;

public class ServiceClient {
	
	protected OpentachApplication settings;
	
	protected RestService restService;
	protected StationsService stationsService;
	
	/**
	 * Zero is the only success code; any other value throws a RestServiceException built from the
	 * server's code description.
	 */
	private void checkCode(int code, String codeDesc) throws RestServiceException {
		if (!(code==0)) {
			throw new RestServiceException(codeDesc);
		}
	}
	
	/**
	 * Any exception, including the one from checkCode and a NullPointerException from a null
	 * response, is logged whole and replaced by E_CALLING_SERVICE. The server's description does
	 * not reach the caller.
	 */
	public StationList getStations() throws RestServiceException {
		try {
			RestResponseStations result = stationsService.getStations();
			checkCode(result.getCode(), result.getCodeDesc());
			return result.getStationList();
		} catch (Exception e) {
			LogManager.getLogger().logException(e);
			throw new RestServiceException("E_CALLING_SERVICE");
		}	
	}
	
	public QuestionList getQuestions(String surveyId) throws RestServiceException {
		try {
			RestSurveyRequest request = new RestSurveyRequest(surveyId);
			RestResponseQuestions result = restService.getQuestions(request);
			checkCode(result.getCode(), result.getCodeDesc());
			return result.getQuestionList();
		} catch (Exception e) {
			LogManager.getLogger().log("ERRO", "RestService: Exception calling service \"getQuestions\": " + e.getMessage());
			throw new RestServiceException("E_CALLING_SERVICE");
		}	
	}
	
	public SendOptionsResponseList sendOptions(String responseDni, String surveyId, List<Number> responses) throws RestServiceException {
		try {
			// The device UUID from the application settings is sent with each answer set,
			// alongside responseDni, surveyId and the responses.
			RestOptionsSend request = new RestOptionsSend(responseDni, surveyId, settings.getDeviceUuid(), responses);
			RestResponseOptions result = restService.sendOptions(request);
			checkCode(result.getCode(), result.getCodeDesc());
			return result.getSendOptionsResponseList();
		} catch (Exception e) {
			LogManager.getLogger().log("ERRO", "RestService: Exception calling service \"getQuestions\": " + e.getMessage());
			throw new RestServiceException("E_CALLING_SERVICE");
		}	
	}
	
	public SurveyList getSurveys(String dni) throws RestServiceException {
		try {
			RestSurveysRequest request = new RestSurveysRequest(dni);
			RestResponseSurveys result = restService.getSurveys(request);
			checkCode(result.getCode(), result.getCodeDesc());
			return result.getSurveyList();
		} catch (Exception e) {
			LogManager.getLogger().log("ERRO", "RestService: Exception calling service \"getSurveys\": " + e.getMessage());
			// Only this call keeps one specific error: an exception whose message is
			// E_DNI_NOT_EXISTS is rethrown with that code, so the caller can tell that case apart.
			// Every other failure becomes E_CALLING_SERVICE.
			if ("E_DNI_NOT_EXISTS".equals(e.getMessage())) {
				throw new RestServiceException("E_DNI_NOT_EXISTS");
			}
			throw new RestServiceException("E_CALLING_SERVICE");
		}	
	}
	
	
	public void configureUrls() {
   	    // Both base URLs come from manifest meta-data with a null default. A missing key therefore
   	    // leaves a null base URL, and every later call on that service ends as E_CALLING_SERVICE.
   	    restService.setBaseUrl(settings.readMetaString("checktruckerService.url", (String) null));
	    stationsService.setBaseUrl(settings.readMetaString("Server.Rest.Url", (String) null));
	}
	
}
