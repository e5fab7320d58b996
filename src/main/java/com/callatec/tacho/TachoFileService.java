package com.callatec.tacho;

import c.b.e.a.k;

/**
 * Upload target for valrotix files. setBaseUrl must be called before upload, since the fixed
 * path is appended to it.
 */
public interface TachoFileService {


	k getClient();

	void upload(TachoFileUploadRequest request,
                c.b.b.c.d fileData);

	void setBaseUrl(String baseUrl);
}
