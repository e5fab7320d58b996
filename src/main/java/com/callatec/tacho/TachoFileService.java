package com.callatec.tacho;

import org.springframework.core.io.Resource;
import org.springframework.web.client.RestTemplate;

/**
 * Upload target for valrotix files. setBaseUrl must be called before upload, since the fixed
 * path is appended to it.
 */
public interface TachoFileService {


	RestTemplate getClient();

	void upload(TachoFileUploadRequest request,
                Resource fileData);

	void setBaseUrl(String baseUrl);
}
