package com.garvarel.interfacelib;

/**
 * Power switches. In SysfsPowerControl, results are 1, including when the node is absent, and 0
 * after an I/O failure.
 */
public interface PowerControl {
	//电源控制
	String getVersion();																			//获取sysfs驱动版本
	int card_power_on();																			//开启身份证电源
	int card_power_off();																		//关闭身份证电源
	int finger_power_on();																		//开启指纹电源
	int finger_power_off();																		//关闭指纹电源
}
