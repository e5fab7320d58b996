package com.callatec.usb.alcor;

// Excepcion para gestionar los time extension del lector
public class TimeExtensionException extends ReaderException {

}
