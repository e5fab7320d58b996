package com.callatec.x.rest;

import android.content.Context;

import c.b.e.a.k;

import com.callatec.opentach.rest.beans.RestResponseStations;

import java.util.HashMap;
import java.util.Map;

public final class StationsServiceImpl implements StationsService {

	private k client;
	private Map<String, Object> cached = new HashMap<String, Object>();
	private Map<String, Object> headers = new HashMap<String, Object>();
	private String baseUrl;
	
	public StationsServiceImpl(Context context) {
		super();
		client = new k();
		
		// Empty until setBaseUrl; configureUrls fills it from "Server.Rest.Url".
		baseUrl = "";
		
		client.d().clear();
		client.d().add(new c.b.c.m.k.a_2());
	}
	
	@Override
	public RestResponseStations getStations() {
		c.b.c.f endpoint = c.b.c.f.POST;
		
		// This call has no input of its own, so a newly built f instance is posted as the body.
		c.b.d.f Nothing = new c.b.d.f();
		c.b.c.b_2<c.b.d.f> request = new c.b.c.b_2<c.b.d.f>(Nothing);

		RestResponseStations result = (RestResponseStations) client.a(baseUrl.concat("/restStationsService/getStations"),
				endpoint, request, RestResponseStations.class).a();
		return result;
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

}
