/*
 * Thin wrapper around a single SerialPort created with each instance; most methods forward
 * directly to it. findIdCard and getIDbaseyinan always return null, and isReady always returns
 * true without touching the port.
 */
package com.garvarel.interfacelib;

import android.graphics.Bitmap;

import android_serialport_api.SerialPort;
import android_serialport_api.sample.IDCard;

public class IdCardReader {
	
	public SerialPort serialPort = new SerialPort();
	
	public String findIdCard() {
		return null;
	}
	
	public boolean initIdCard() {
		return serialPort.a_3();
	}
    
	public boolean isReady() {
		return true;
	}
	
	public IDCard ReadCard() {
		return serialPort.ReadCard();
	}
	
	
	
	public String getIDbaseyinan() {
		return null;
	}
	
	public Bitmap getPhotoBmp() {
		return serialPort.getPhotoBmp();
	}
	
	public boolean FindIDCard() {
		return serialPort.b();
	}
	
	public boolean SelectCard() {
		return serialPort.c();
	}
	
	public IDCard readCard() {
		return serialPort.a_4();
	}
	
	public boolean lowreadmode() {
		return serialPort.lowreadmode();
	}
	
	public int getIDbaseshenzhen(byte[] cardno)
	{
	  return	serialPort.getIDbaseshenzhen(cardno);
	}

}
