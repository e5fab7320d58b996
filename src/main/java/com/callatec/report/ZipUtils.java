package com.callatec.report;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	
	/**
	 * Recursively lists a file and all of its children
	 * @param file
	 * @return an empty list if the file doesn't exist
	 */
	private static List<File> listFilesRecursive(File file) {
		if (file == null || !file.exists()) {
			return Collections.emptyList();
		}
		
		final List<File> result = new ArrayList<File>();
		// The input itself is always first. zipDirectory relies on this when it drops the root
		// with remove(0).
		result.add(file);
		if (!file.isDirectory()) {
			return result;
		}
		
		File[] children = file.listFiles();
		// An unreadable directory lists nothing, like an empty one.
		if (children == null) {
			return result;
		}
		for(File child : children) {
			result.addAll(listFilesRecursive(child));
		}
		
		return result;
	}
	
	
	/**
	 * Zip a file or a directory with all of its children
	 * @param input File or directory to zip
	 * @param output Path of the zip file
	 * @throws IOException 
	 */
	public static void zip(File input, File output) throws IOException {
		if (input.isDirectory()) {
			zipDirectory(input, output); 
		} else {
			zipSingleFile(input, output);
		}
	}
	
	/**
	 * Add a file to a zip file
	 * @param file file to add
	 * @param path path inside the zip
	 * @param zipOut output stream associated with the zip file
	 * @throws IOException 
	 */
	protected static void addFileToZip(File file, String path, ZipOutputStream zipOut) throws IOException {
		final FileInputStream input;
		// Directories get no stream. writeEntry reads input only for entries that are not
		// directories.
		if (!file.isDirectory()) {
			input = new FileInputStream(file);
		} else {
			input = null;
		}
		
		try {
			writeEntry(input, path, zipOut);
		} finally {
			if (input != null) {
				input.close(); 
			}
		}
	}


	protected static void writeEntry(final InputStream input, String path, ZipOutputStream zipOut) throws IOException {
		final byte[] buffer = new byte[4096];
		final ZipEntry entry = new ZipEntry(path);
		zipOut.putNextEntry(entry);
		// An entry counts as a directory only when its path ends in '/'. Such entries get no data,
		// and the next putNextEntry or close ends them.
		if (!entry.isDirectory()) {
			int bytesRead;
			while((bytesRead = input.read(buffer)) != -1) {
				zipOut.write(buffer, 0, bytesRead);
			}

			zipOut.closeEntry(); 
		}
	}
	
	
	/**
	 * Zip a directory with all of its children
	 * @param dir Directory to zip
	 * @param output Path of the zip file
	 * @throws IOException 
	 */
	protected static void zipDirectory(File dir, File output) throws IOException {
		final List<File> files = listFilesRecursive(dir);
		// Drops the root itself, so the archive holds only its contents.
		files.remove(0);
		// The +1 skips the separator after the directory path. For example, "/data/logs" has 10
		// characters, giving 11, so "/data/logs/a.txt" becomes "a.txt".
		final int directoryLength = dir.getCanonicalPath().length() + 1;

		// Closing zipOut writes the zip's central directory. Without it the archive cannot be read.
		// Both streams are closed, zipOut first, on an error too.
		try (FileOutputStream fileOut = new FileOutputStream(output);
				ZipOutputStream zipOut = new ZipOutputStream(fileOut)) {
			for(Object item : files) {
				if (item != null && item instanceof File) {
					final File file = (File)item;
					final String canonicalName = file.getCanonicalPath();
					String relativeName;
					if (directoryLength < canonicalName.length()) {
						relativeName = canonicalName.substring(directoryLength);
					} else {
						relativeName = canonicalName;
					}
					// Zip entry names use '/' whatever the platform separator is.
					relativeName = relativeName.replace('\\', '/');
				
					// Only files are written as entries. Directories appear only through their files'
					// paths, so empty directories are not stored.
					if (file.isDirectory()) {
						relativeName += '/';
					} else {
						addFileToZip(file, relativeName, zipOut);
					}
				}
			}

			zipOut.flush();
			fileOut.flush();
		}
	}
	
	protected static void zipSingleFile(File file, File output) throws IOException {
		// Both streams are closed, zipOut first, on an error too.
		try (FileOutputStream fileOut = new FileOutputStream(output);
				ZipOutputStream zipOut = new ZipOutputStream(fileOut)) {
			// The entry name is the bare file name, with no directory prefix.
			addFileToZip(file, file.getName(), zipOut);

			zipOut.flush();
			fileOut.flush();
		}
	}

}
