package com.callatec.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipsADownloadedFileUnderItsBareName() throws Exception {
		File file = tmp.newFile("V_20260101_1200_ABC.DDD");
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Files.write(file.toPath(), data);
		File zip = new File(tmp.getRoot(), "out.zip");

		ZipUtils.zip(file, zip);

		try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
			ZipEntry entry = in.getNextEntry();
			assertEquals("V_20260101_1200_ABC.DDD", entry.getName());
			assertArrayEquals(data, in.readAllBytes());
			assertNull(in.getNextEntry());
		}
	}
}
