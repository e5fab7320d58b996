package com.callatec.tacho;

import android.content.Context;

import c.b.e.a.k;

import java.util.HashMap;

public final class TachoFileServiceImpl implements TachoFileService {

	private String baseUrl = "";
	private HashMap<String, String> cookies = new HashMap<String, String>();
	private HashMap<String, String> headers = new HashMap<String, String>();

	private k client = new k();

	public TachoFileServiceImpl(Context context) {
		super();
		// The list from client.d() is emptied and left with one new c.b.c.m.c_2.
		// ServerApiClient.uploadTachoFile later sets that element's converter list.
		client.d().clear();
		client.d().add(new c.b.c.m.c_2());
	}

	@Override
	public k getClient() {
		return client;
	}

	@Override
	public void upload(TachoFileUploadRequest request,
                           c.b.b.c.d fileData) {

		// This local headers object, not the field of the same name, is the one sent with the
		// request.
		c.b.c.c_2 headers = new c.b.c.c_2();
		headers.b("Content-Type", "multipart/form-data");

		// Multipart body with the file and the request parameters, wrapped with the headers
		c.b.d.f map = new c.b.d.f<>();
		// "tachoFile" and "inputParameters" are the multipart part names the endpoint receives.
		map.a("tachoFile", fileData);
		map.a("inputParameters", request);
		c.b.c.b_2 requestEntity = new c.b.c.b_2<>(map, headers);

		client.a(baseUrl.concat("/public/rest/fileService/uploadFile"), c.b.c.f.POST, requestEntity, null);

	}

	@Override
	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

}
