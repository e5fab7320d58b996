package com.callatec.transport;

/**
 * Tipos de conexiones disponibles
 *
 */
public enum ConnectionType {
	/**
	 * Each value needs a case in the DeviceConnection and ProtocolConnection constructors.
	 */
	USB,
	BLUETOOTH
}
