/*
 * Switches power for the ID-card reader, the fingerprint sensor and a serial line by writing "1"
 * or "0" as text to fixed sysfs files. The interface methods delegate to static setters, which
 * ZAZ_api also calls directly. Each setter returns 1 when the value was written or when its file
 * does not exist, and 0 only on an IOException.
 */
package com.garvarel.interfacelib;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

final class SysfsPowerControl implements PowerControl {
	
	SysfsPowerControl() {
	}
	
	
	@Override
	public final String getVersion() {
		// Always null; no version is read from the driver.
		return null;
	}

	@Override
	public final int card_power_on() {
		return setCardPower(1);
	}

	@Override
	public final int card_power_off() {
		return setCardPower(0);
	}

	@Override
	public final int finger_power_on() {
		return setFingerPower(1);
	}

	@Override
	public final int finger_power_off() {
		return setFingerPower(0);
	}
	public static int setCardPower(int on) {
        String cardpowerPath = "/sys/zhwpower/zhw_power_card";
        try {
                File powerFd = new File(cardpowerPath);                
                // A missing node returns 1, the same as a successful write, so callers cannot tell
                // an absent driver from a switched rail.
                if (!powerFd.exists())
                	return 1;
                BufferedWriter bw =
                  new BufferedWriter(new FileWriter(powerFd));
                bw.write(Integer.toString(on));
                bw.close();
        } catch (IOException e) {
                return 0;
        }
        return 1;
	}
	
	public static int setFingerPower(int on) {
        String fppowerPath = "/sys/zhwpower/zhw_power_finger";
        try {
                File fppowerFd = new File(fppowerPath);                
                if (!fppowerFd.exists())
                	{
                	// This branch logs the same text as a successful write below, so the log alone
                	// does not show which path ran.
                	Log.e("fppower","fppower  1");
                	return 1;
                	}
                BufferedWriter bw =
                  new BufferedWriter(new FileWriter(fppowerFd));
                bw.write(Integer.toString(on));
                bw.close();
                Log.e("fppower","fppower  1");
        } catch (IOException e) {
        	Log.e("fppower","fppower  异常  ");
                return 0;
        }
        return 1;
	}
	
	public final int usart_power_on() {
		return setUsartPower(1);
	}
	public final int usart_power_off() {
		return setUsartPower(0);
	}
	public static int setUsartPower(int on) {
        // Same pattern as the other setters, but it targets the serial-line control node and is
        // not part of PowerControl.
        String usartpowerPath = "/sys/zhwpower/zhw_uart_contl";
        try {
                File usartpowerFd = new File(usartpowerPath);                
                if (!usartpowerFd.exists())
                	{
                	Log.e("usart_power","usart_power  1");
                	return 1;
                	}
                BufferedWriter bw =
                  new BufferedWriter(new FileWriter(usartpowerFd));
                bw.write(Integer.toString(on));
                bw.close();
                Log.e("usart_power","usart_power  1");
        } catch (IOException e) {
        	Log.e("usart_power","usart_power  异常  ");
                return 0;
        }
        return 1;
	}



}
