package com.BRMicro;

/**
 * Stand-in for the BR Micro module's parameter table, as CmdReadParaTable fills it.
 */
public class PARA_TABLE {
	public int dwFingerNum;
	public String cproductModel;
	public String cSWVersion;
	public String cManuFacture;
}
