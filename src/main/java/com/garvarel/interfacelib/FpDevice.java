/*
 * Declares the fingerprint operations that ZAZ_api forwards to, implemented by whichever device
 * the constructor selects. Callers pass preallocated arrays that an implementation can fill,
 * because Java has no out-parameters. Most results are ints or booleans whose meaning is left to
 * each implementation.
 */
package com.garvarel.interfacelib;

import android.graphics.Bitmap;

public interface FpDevice {
	//指纹信息
	String ZAZ_Version();
	
	boolean Init_Fp() ;
	boolean UnInit_Fp();
	boolean IsFingerPress();
	
	 /**
	  * The width and height arrays let an implementation report the image size back to the caller.
	  */
	 int UpFpimage(byte[] m_binImage,
	            int[] w_nWidth,int[] w_nHeight);
	 
     void showimg(byte[] m_binImage, int[] w_nWidth, int[] w_nHeight, Bitmap[] ImgBmp);
    
	 int  CreateTemplate(byte[] m_binImage, int w_nWidth, int w_nHeight, byte[] p_pTemplate);
	 int  match(byte[] p_pTemplate1, byte[] p_pTemplate2);
	 int  ImgMatch(byte[] m_binImage,byte[] p_pTemplate,int[] fenshu);

	 int searchFp(byte[] p_pTemplate, int[] p_pValidInfo, int[] p_pnMatchedID);
	 
	 int GetFBdata(byte[] gMBIndex,int[] fpcount,int[] erollcount,int[] empty);
	 
	 int saveTemplates(byte[] TemplateA,byte[] TemplateB,int[] gMatchCount,int[] gValidInfo);   

	 int DelFp(int TPIndex);       
     int EmptyFp();
     String ReadParameters();
     
     int ImageQuality(byte[] m_binImage, int[] w_nWidth, int[] w_nHeight);

	String getLibVersion();     

}
