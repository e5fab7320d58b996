package b.c.a.a.j.transport;

import java.io.IOException;

/**
 * Enlace utilizado por un protocolo para enviar comandos y recibir respuestas
 * independientemente del canal de transmisión subyacente.
 */
public interface Channel {
	
	public boolean isOpen();
	
	/**
	 * Sends one command and returns its reply; transport failures propagate as IOException.
	 */
	public byte[] exchange(byte[] command, boolean hasReply)
		throws IOException;
	
	public void close();
}
