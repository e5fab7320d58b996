package com.callatec.mail;

import java.security.Provider;

/**
 * The provider SmtpMailer registers before its first mail session. TLS itself comes from the
 * platform's providers, so this one adds no services of its own.
 */
public final class MailSecurityProvider extends Provider {

	public MailSecurityProvider() {
		super("MailSecurityProvider", 1.0, "Security provider registered by the SMTP mailer");
	}
}
