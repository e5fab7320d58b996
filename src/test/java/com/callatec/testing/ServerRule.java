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
		server = StandInServer.start(StandInServer.DEFAULT_PORT, new File(StandInServer.DEFAULT_DATA_DIR), uploads);
	}

	@Override
	protected void after() {
		server.stop();
	}
}
