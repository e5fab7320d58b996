/*
 * Sends mail over authenticated SMTP through a JavaMail session that each instance builds from the
 * application's Smtp.Host and Smtp.Port settings. The instance is also the session's
 * Authenticator, so every send authenticates with the username and password given to the
 * constructor. sendFile and sendAttachment send a message whose entire content is one data source,
 * while sendMultipart sends a text part followed by attachments.
 */
package com.callatec.mail;

import java.io.File;
import java.security.Security;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.callatec.OpentachApplication;

public class SmtpMailer extends Authenticator {
	private final Session session;
	private final String username, password;

	static {
		// Runs once when the class loads, so the provider is registered before any mailer builds
		// its session.
		Security.addProvider(new MailSecurityProvider());
	}

	public SmtpMailer(String username, String password) {
		this.username = username;
		this.password = password;
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		OpentachApplication app = OpentachApplication.getInstance();
		props.setProperty("mail.host", app.readMetaString("Smtp.Host", "smtp.gmail.com"));
		props.put("mail.smtp.auth", "true");
		// The port (465 by default) with SSLSocketFactory and fallback false means TLS from the
		// first byte. If the handshake fails, no plain connection is tried.
		props.put("mail.smtp.port", app.readMetaString("Smtp.Port", "465"));
		// The same Smtp.Port setting is read again, so the SSL socket factory port always matches
		// mail.smtp.port.
		props.put("mail.smtp.socketFactory.port", app.readMetaString("Smtp.Port", "465"));
		props.put("mail.smtp.socketFactory.class",
				"javax.net.ssl.SSLSocketFactory");
		props.put("mail.smtp.socketFactory.fallback", "false");
		// With quitwait off, the client does not wait for the server's reply to QUIT when closing.
		props.setProperty("mail.smtp.quitwait", "false");
		// Each mailer has its own session, so its settings and credentials are the ones applied.
		session = Session.getInstance(props, this);
	}

	public synchronized void sendFile(String subject, File attachment, String sender,
			String receiver, String fileName) throws MessagingException {
		// Wraps the file in a FileDataSource and reuses sendAttachment. Both methods are
		// synchronized on this mailer, so the nested call re-enters the same lock.
		sendAttachment(subject, new FileDataSource(attachment), sender, receiver,
				fileName);
	}
	
	public void sendMultipart(String subject, String body, String sender,
			String receiver, List<DataSource> attachments) throws MessagingException {

		MimeMessage message = new MimeMessage(session);
		message.setSender(new InternetAddress(sender));
		message.setSubject(subject);
		if (receiver.indexOf(',') > 0)
		{
		    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(receiver));
		}
		else
		{
		    message.setRecipient(Message.RecipientType.TO, new InternetAddress(receiver));
		}
		Multipart multipart = new MimeMultipart();
		{
			BodyPart bp = new MimeBodyPart();
		    bp.setText(body);
			multipart.addBodyPart(bp);
		}
		// The text body is always the first part, and each data source becomes its own part named
		// by getName(). An empty list therefore sends a message with only the text.
		for (DataSource ds: attachments) {
			MimeBodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setDataHandler(new DataHandler(ds));
			messageBodyPart.setFileName( ds.getName());
			multipart.addBodyPart(messageBodyPart);
		}
		
		message.setContent(multipart);
		// Transport.send takes the session from the message, which authenticates through
		// getPasswordAuthentication.
		Transport.send(message);

	}
	public synchronized void sendAttachment(String subject, DataSource attachment, String sender, String receiver, String fileName) throws MessagingException {

		MimeMessage message = new MimeMessage(session);
		message.setSender(new InternetAddress(sender));
		message.setSubject(subject);
		if (receiver.indexOf(',') > 0)
		{
		    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(receiver));
		}
		else
		{
		    message.setRecipient(Message.RecipientType.TO, new InternetAddress(receiver));
		}
		DataHandler handler = new DataHandler(attachment);
		// The file name and data are set on the message itself, with no multipart wrapper, so the
		// data source is the message's only content and no text body is sent.
		message.setFileName(fileName); // de este modo simple se puede enviar el adjunto por su nombre real
		message.setDataHandler(handler);
		Transport.send(message);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(this.username, this.password);
	}
}
