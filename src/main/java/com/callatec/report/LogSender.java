/*
 * Zips a log file next to itself as its name plus .zip and mails the archive. The SMTP user and
 * password are read from app metadata, and the app version goes in the subject.
 */
package com.callatec.report;

import java.io.File;
import java.io.IOException;

import javax.mail.MessagingException;

import com.callatec.OpentachApplication;
import com.callatec.mail.SmtpMailer;

public class LogSender {
	
    protected OpentachApplication app;

	public void sendLog(File logFile) throws IOException, MessagingException {
		// A null file sends nothing; otherwise app must already be set, as the singleton subclass
		// does.
		if (logFile != null) {
			final File parentDir = logFile.getParentFile();
			final String orgName = logFile.getName();
			final File zipFile = new File(parentDir, orgName+".zip");
	 		ZipUtils.zip(logFile, zipFile);
	 		String sender = app.readMetaString("Smtp.User", "log-sender@mail.example");
	 		new SmtpMailer(sender, app.readMetaString("Smtp.Password", "<SMTP_PASSWORD>")).sendFile("Opentach - Android log "+app.getAppVersion(), zipFile, sender, "support@mail.example", orgName+".zip");
		}
	}

}
