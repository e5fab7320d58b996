package com.callatec.testing;

import java.io.File;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

import standin.server.StandInServer;

/**
 * Runs the stand-in server on the port the manifest's URLs name, with its shipped data and a
 * fresh upload folder, for the length of a test.
 */
public class ServerRule extends ExternalResource {

	public StandInServer server;

	@Override
	protected void before() throws Throwable {
		File uploads = Files.createTempDirectory("uploads").toFile();
		// Waits while another run on this machine holds the port.
		long end = System.currentTimeMillis() + 300000;
		while (server == null) {
			try {
				server = StandInServer.start(StandInServer.DEFAULT_PORT, new File(StandInServer.DEFAULT_DATA_DIR), uploads);
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(200);
			}
		}
	}

	@Override
	protected void after() {
		server.stop();
	}
}
