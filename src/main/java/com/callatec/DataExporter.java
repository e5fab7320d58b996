/*
 * Delivers an extracted file as the send mode in settings selects: passing it to storage,
 * uploading it by FTP, or writing it zipped to the downloads directory and handing its Uri to
 * MailSender. When the debug-mail metadata flag is set, it then closes the current log file, zips
 * it and mails it with the extracted data over SMTP. buildFileName names the file from its own
 * contents with the format from settings, and saveToUri uses it and getDownloadFile. The fields
 * app, settings and storage start null here and must be set before deliver or buildFileName is
 * called.
 */
package com.callatec;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import androidx.core.content.FileProvider;

import app.valrotix.core.vu.extract.VuException;
import valrotix.data.DataFileReader;
import com.callatec.log.LogManager;
import com.callatec.mail.MailSender;
import com.callatec.mail.SmtpMailer;
import com.callatec.report.TachoStorage;
import com.callatec.report.ZipUtils;
import com.callatec.res.StringResourceIds;
import com.callatec.util.FileLogger;

public class DataExporter {

	protected OpentachApplication app;
	protected PreferenceStore settings;
	protected TachoStorage storage;

	public File getDownloadFile(String filename) {
		File file = null;
		file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// mkdirs also returns false when the directory already exists; either way the File under
		// it is returned.
		if (!file.mkdirs()) {
			LogManager.getLogger().log("ERRO", "Directory not created " + file);
		}
		return new File(file, filename);
	}

	public String buildFileName(byte[] tgdFile) {
		String fileName = "tachofile.dat";
		byte exportFormat = settings.getFilenameFormat();
		try {
			DataFileReader reader = DataFileReader.open(tgdFile);
			// Any failure to open or read the data keeps the default name "tachofile.dat".
			fileName = reader.readField(null, exportFormat, Calendar.getInstance());
		} catch (Exception e) {
			// Nothing to do
		}
		return fileName;
	}

	/**
	 * Save the extracted file according to the user's settings / preferences.
	 * This can involve sending the data by email, FTP, uploading it to the Tacho Bank or Opentach servers...
	 */
	public void deliver(Context context, byte[] extractedFile) throws VuException, IOException {
		if (extractedFile == null) {
			throw new VuException("E_EXTRACTED_FILE_NULL");
		}
		LogManager.getLogger().log("INFO", "Extracted " + extractedFile.length + " bytes");

		switch (settings.getSendMode()){
			case TACHO_BANK:
			case TACHO_SERVER:
				// Both server modes store the bytes in storage under the current date.
				this.storage.store(new Date(), extractedFile);
				break;
			case FTP:
			{
				FTPClient ftp = new FTPClient();
				boolean store;
				try {
					// Host, port and credentials come from manifest metadata; a port that is not a
					// number throws NumberFormatException out of deliver.
					ftp.connect(app.readMetaString("Ftp.Host", "ftp.domain.com"), Integer.parseInt(app.readMetaString("Ftp.Port", "21")));
					ftp.login(app.readMetaString("Ftp.User", "userid"),
							app.readMetaString("Ftp.Password", "pwd"));
					// Binary mode sends the bytes unchanged; the FTP ASCII mode may translate line
					// endings.
					ftp.setFileType(FTP.BINARY_FILE_TYPE);

					// enter passive mode
					ftp.enterLocalPassiveMode();

					String filename = buildFileName(extractedFile);
					ByteArrayInputStream bis = new ByteArrayInputStream(extractedFile);

					// storeFile reports a refused or failed upload by returning false rather than
					// throwing; that result is checked below.
					store = ftp.storeFile(filename, bis);
					bis.close();
				} finally {
					// Also after a failed connect, login or upload.
					if (ftp.isConnected())
						ftp.disconnect();
				}
				// Checked after the finally block, so the connection is already closed when this
				// error is thrown.
				if (!store) throw new VuException("ERROR_SENDING_FTP");
			}
			break;

			case MAIL:
				MailSender.send(context, saveToUri(context, extractedFile));
				break;
		}
		// Runs after any send mode completes; an exception from the sending above skips it.
		if (app.isMailDebugEnabled()) {
			LogManager.getLogger().log("INFO", "Enviando fichero por correo");
			File logFile = null;
			try {
				// When closeLogFile returns null, only the extracted data is attached.
				logFile = FileLogger.closeLogFile();
				List<DataSource> attachmentList= new ArrayList<DataSource>();
				if (logFile != null) {
					File compressedLogFile = new File(logFile.getParentFile(), logFile.getName()+".zip");
					ZipUtils.zip(logFile, compressedLogFile);
					attachmentList.add(new FileDataSource(compressedLogFile));
				}
				// The override gives the byte-array attachment a fixed file name in the mail.
				attachmentList.add(new ByteArrayDataSource(extractedFile, "application/valrotix") {
					@Override
					public String getName() {
						return "thefile.tgd";
					}
				});

				String sender = app.readMetaString("Smtp.User", "debug-sender@mail.example");
				SmtpMailer mailer= new SmtpMailer(sender, app.readMetaString("Smtp.Password", "PASSWORD_PLACEHOLDER"));
				mailer.sendMultipart("Opentach - Android final de extraccion " + app.getAppVersion(), "Fihero de VU", sender, "debug-recipient@mail.example", attachmentList);
			} catch (Exception e) {
				// Cannot send the logs..
			}
		}
	}

	public boolean isExternalStorageMounted(){
		// MEDIA_MOUNTED_READ_ONLY and other states all give false.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			 return true; //external storage are available and writable.
		}
		return false;
	}

	/**
	 * Writes the extracted file to the downloads directory, zips it and returns the zip's Uri.
	 */
	public Uri saveToUri(Context context, byte[] extractedFile) throws VuException, IOException {
		File file;
		File zipFile;
		boolean externalStorageMounted= isExternalStorageMounted();

		if (externalStorageMounted){
			String filename= buildFileName(extractedFile);
			file= getDownloadFile(filename);
			if (file.exists()){
				file.delete();
			}
			LogManager.getLogger().log("INFO", "writing to file " + file.getAbsolutePath());
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(extractedFile);
				fos.flush();
			} finally {
				fos.close();
			}
			// The zip is named by appending ".zip", so "tachofile.dat" becomes "tachofile.dat.zip"
			// in the same directory.
			zipFile= getDownloadFile(filename+".zip");
			if (zipFile.exists()){
				zipFile.delete();
			}
			LogManager.getLogger().log("INFO", "zipping to file " + zipFile.getAbsolutePath());
			ZipUtils.zip(file, zipFile);
		}
		else {
			// With no external storage nothing is written and the message from resources becomes
			// the exception text.
			throw new VuException(app.getString(StringResourceIds.noexternalextorage));
		}

		// On API levels above M a content Uri is built through FileProvider, whose authority,
		// package name plus ".fileprovider", must match a provider declared in the manifest; on M
		// and below a plain file Uri is returned.
		return (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M ) ?
				FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", zipFile) :
					Uri.fromFile(zipFile);
	}
}
