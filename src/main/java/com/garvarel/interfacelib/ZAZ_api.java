/*
 * Single entry point that sets up the power, ID-card and fingerprint backends and then forwards
 * calls to them. The constructor copies asset files to external storage, switches fingerprint
 * power on, and creates an IdCardReader only for sfztype 1. It may probe USB through checkfp to
 * override the requested fingerprint type, then picks an FpDevice and, for some types, a
 * UserDatabase. Most later methods pass calls through behind a null check and return a fixed
 * default (0, false, null, "" or -1) when the chosen configuration left that backend null. Power
 * methods go to static SysfsPowerControl setters that write 1 or 0 to sysfs.
 */
package com.garvarel.interfacelib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import android_serialport_api.sample.IDCard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ZAZ_api {
	//指纹
	    private static final int FP_TYPE_ID_10000 = 1;
	    private static final int FP_TYPE_MB_10000 = 2;
	    private static final int FP_TYPE_MB_1000 = 3;
	    private static final int FP_TYPE_ID_SF = 4;
	    private static final int STATE_ON= 1;		//电源打开
	    private static final int STATE_OFF= 2; 
	    
	    //获取指纹类型
	    public int FPtype = 0;
	    
	/**
	 * Stays null when fptype[0] ends up outside 1 to 4, and the fingerprint methods then return
	 * their defaults.
	 */
	private FpDevice fpDevice = null;
	private IdCardReader idCardReader = null;
	private SysfsPowerControl powerControl = null;
	/**
	 * Created only for types 1, 2 and 4; with type 3 or no type, the DB_ methods and Savephoto
	 * return at once.
	 */
	private com.database.UserDatabase dbHelper = null;
	
	/**
	 * Fills the wltlib and ZAZDB folders under the external storage root. Because copyAssetFile
	 * skips files that already exist, a changed asset never replaces a copy made earlier.
	 */
	public void  Init_data(Activity sContext)
	{	
		String sss= Environment.getExternalStorageDirectory().toString();
		copyAssetFile(sss+"/wltlib","base.dat",sContext);
		copyAssetFile(sss+"/wltlib","license.lic",sContext);
		
		copyAssetFile(sss+"/ZAZDB","info.txt",sContext);	
		copyAssetFile(sss+"/ZAZDB","infochar.txt",sContext);	
		copyAssetFile(sss+"/ZAZDB","infofp.txt",sContext);	
		copyAssetFile(sss+"/ZAZDB","LDDATA.db",sContext);	
		copyAssetFile(sss+"/ZAZDB","mengban258288.png",sContext);	
		copyAssetFile(sss+"/ZAZDB","mengban258360.png",sContext);	
		copyAssetFile(sss+"/ZAZDB","mengbandefalut.png",sContext);	
		copyAssetFile(sss+"/ZAZDB","mengbannull.png",sContext);	
	}
	public ZAZ_api(Activity activity, int[] fptype,int sfztype) {
		Init_data(activity);
        
        powerControl = new SysfsPowerControl();
        // STATE_ON is 1, so "1" is written to the fingerprint node before checkfp runs below.
        powerControl.setFingerPower(STATE_ON);
    
        // Any sfztype other than 1 leaves idCardReader null, so every ID-card method returns
        // false, null, "" or -1.
        switch(sfztype){
        	case 1:
        		idCardReader = new IdCardReader();
        		break;
        	default:
				idCardReader = null;
        		break;
        }
        
        File file= new File("/sys/zhwpower/zhw_power_card");
        // The probe runs when the card power node exists or the caller asked for a nonzero type.
        // For example, fptype {0} on a device without the node skips it, matches no case below and
        // leaves fpDevice null.
        if(file.exists() || fptype[0] != 0)
        {
        		String fpstr = checkfp();
        		Log.e("ZAZ_api","in ZAZ_api ok");
                // Only the two recognised labels override fptype[0], to 4 and 3. The default label
                // from a timed-out probe keeps the caller's value, and since fptype is an array
                // the caller sees the final type.
                if(fpstr.equals("核验指纹"))
                {
                	fptype[0] = FP_TYPE_ID_SF;
                }
                else if(fpstr.equals("LD8220指纹"))
                {
                	fptype[0] = FP_TYPE_MB_1000;
                }
        }
        Log.e("fptype[0]"," 当前指纹类型选择："+fptype[0]);
        // Types 1 and 2 both get the stub and a database, type 3 gets FingerDeviceImpl without a
        // database, and type 4 gets IdSfFpDevice with one.
        switch(fptype[0])
        {
			case FP_TYPE_ID_10000:
				Log.e("fptype","指纹类型:ID-10000");
				fpDevice = new StubFpDevice();
				dbHelper = new com.database.UserDatabase(activity);
		        break;
			case FP_TYPE_MB_10000:
				Log.e("fptype","指纹类型:MB-10000");
				fpDevice = new StubFpDevice();
				dbHelper = new com.database.UserDatabase(activity);
		        break;
			case FP_TYPE_MB_1000:
				         Log.e("fptype","指纹类型:MB-1000");
				         fpDevice = new FingerDeviceImpl(activity);
				         break; 
			case FP_TYPE_ID_SF:
				         Log.e("fptype","指纹类型:ID-SF");
				         fpDevice = new IdSfFpDevice(activity);
				         dbHelper = new com.database.UserDatabase(activity);
				         break;  
        }
	}	
	
	/**
	 * Runs lsusb repeatedly until a line matches one of two device descriptions, and returns the
	 * matching label, or the initial label if the time runs out. At least one pass always runs,
	 * because the first test sees 0 ms elapsed.
	 */
	public String checkfp()
	{
		long time0 = System.currentTimeMillis();
		long time1 = System.currentTimeMillis();
		boolean found = false;
		String label = "指纹异常";
		while((false == found) && (time1 - time0 <= 1500) ){
			// Any exception, for example lsusb being unavailable, is swallowed, and the pass just
			// counts toward the timeout.
			try{
				Process p = Runtime.getRuntime().exec("lsusb");
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = null;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					// Takes up to 29 characters after the first colon.
					String infos = line.substring(line.indexOf(":")+1, Math.min(line.length(), line.indexOf(":")+30));
					Log.e("查找USB设备", infos);
					if(infos.contains("0483:5720 BR Micro")){
						found = true;
						label = "LD8220指纹";
						// break leaves only the read loop; the outer loop then ends because found
						// is true, and the stream is still closed and the process destroyed.
						break;
					}
					if(infos.contains("0483:5720 STMicro")){
						found = true;
						label = "核验指纹";
						break;
					}
				}
				in.close();
				p.destroy();
			}catch(Exception e){
			}
			time1 = System.currentTimeMillis();
			Log.e("TAG", "  "+ (time1 - time0) +" ms");
			// time1 is read before this sleep, so the loop test uses a value 200 ms old. With
			// instant lsusb runs, passes start at 0, 200, and so on up to 1600 ms, nine in all.
			if(false == found){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
		}
		return label;
	}	
	public String  ZAZ_Version() //动态库版本
	{
		// Calls fpDevice without a null check, so it relies on the constructor having chosen a
		// fingerprint type.
		return fpDevice.getLibVersion();
	}
	public String  LIB_Version() //封装库版本
	{
		  return "Version 7.7(2015.05.13)";
	}
   
	
	 public  int card_power_on()
	  {
		  if(null == powerControl){
			  return 0;
		  }
		  // setCardPower returns 1 both when it wrote the value and when the node is missing, and
		  // 0 only on an I/O error.
		  return powerControl.setCardPower(STATE_ON);
	  }
	  public int  card_power_off()
	  {
		  if(null == powerControl){
			  return 0;
		  }
		  // The off methods pass 0, so the node receives "0".
		  return powerControl.setCardPower(0);
	  }
	  public int  finger_power_on()
	  {
		  if(null == powerControl){
			  return 0;
		  }
		  return powerControl.setFingerPower(STATE_ON);
	  }
	  public int  finger_power_off()
	  {
		  if(null == powerControl){
			  return 0;
		  }
		  return powerControl.setFingerPower(0);
		  
	  } 
	  public int  usart_power_on()
	  {
		  if(null == powerControl){
			  return 0;
		  }
		  return powerControl.setUsartPower(STATE_ON);
		  
	  }  
	  public int  usart_power_off()
	  {
		  if(null == powerControl){
			  return 0;
		  }
		  return powerControl.setUsartPower(0);
	  }
	  //身份证

	    public boolean InitIDCardDevice(Object obj)
	    {
	    	if(null == powerControl){
	    		return false;
	    	}
	    	if(null == idCardReader){
	    		return false;
	    	}
	    	// Power is written before initIdCard runs, and its result is not checked, so only the
	    	// reader's answer is returned.
	    	powerControl.setCardPower(STATE_ON);
	    	return idCardReader.initIdCard();
	    } 

	    public boolean CloseIDCardDevice(Object obj)
	    {
	    	if(null ==idCardReader){
	    		return false;
	    	}
	    	// Returns true whenever a reader exists, whatever the power write reports.
	    	powerControl.setCardPower(0);
	    	return true;
	    }       
	    
	    public IDCard ReadCard()
	    {
	    	if(null == idCardReader){
	    		return null;
	    	}
	    	return  idCardReader.ReadCard();
	    }

	    public String getIDbaseyinan()
	    {
	    	if(null == idCardReader){
	    		return "";
	    	}
	    	// The "" above covers only the missing-reader case; with a reader,
	    	// IdCardReader.getIDbaseyinan returns null.
	    	return idCardReader.getIDbaseyinan();
	    }

	    public Bitmap getPhotoBmp()
	    {
	    	if(null == idCardReader){
	    		return null;
	    	}
	    	return idCardReader.getPhotoBmp();
	    }

	    public boolean FindIDCard()
	    {
	    	if(null == idCardReader){
	    		return false;
	    	}
	    	return idCardReader.FindIDCard();
	    }

	    public boolean SelectCard()
	    {
	    	if(null == idCardReader){
	    		return false;
	    	}
	    	return idCardReader.SelectCard();
	    }

	    public IDCard readCard()
	    {
	    	if(null == idCardReader){
	    		return null;
	    	}
	    	return idCardReader.readCard();
	    }
	    
	    public int getIDbaseshenzhen(byte[] cardno)
	    {
	    	if(null == idCardReader){
	    		// -1 marks that no reader was created for this sfztype.
	    		return -1;
	    	}
	    	return idCardReader.getIDbaseshenzhen(cardno);
	    }

	    public boolean lowreadmode()
	    {
	    	if(null == idCardReader){
	    		return false;
	    	}
	    	return idCardReader.lowreadmode();
	    }
	    /////////指纹///////////////////	    
	    public  boolean   Init_Fp() {
	    	if(null == powerControl){
	    		return false;
	    	}
	    	// Power goes on before the fpDevice check, so a false result for a missing device
	    	// still leaves fingerprint power on.
	    	powerControl.setFingerPower(STATE_ON);
	    	Log.e("Init_Fp","Init_Fp start");
	    	if(null == fpDevice){
	    		Log.e("Init_Fp","Init_Fp  异常");
	    		return false;
	    	}
	    	Log.e("Init_Fp","Init_Fp ok");
	    	return fpDevice.Init_Fp();
	    }
	 	  
	    public  boolean   UnInit_Fp() {
	    	if(null == powerControl){
	    		return false;
	    	}
	    	if(null != fpDevice){
	    		// The device's result is ignored; power is switched off and true returned either
	    		// way.
	    		fpDevice.UnInit_Fp();
	    	}
	    	powerControl.setFingerPower(0);
	    	return true;
	    }
	    
	    public  boolean   IsFingerPress() {
	    	if(null == fpDevice){
	    		return false;
	    	}
	    	return fpDevice.IsFingerPress();
	    }
	    
	    public  int UpFpimage(byte[] m_binImage, int[] w_nWidth, int[] w_nHeight) {
	    	if(null == fpDevice){
	    		// 0 is also what StubFpDevice returns, so a caller cannot tell a missing device
	    		// from the stub by this value.
	    		return 0;
	    	}

	    	return fpDevice.UpFpimage(m_binImage, w_nWidth, w_nHeight);	    	
	    }
	    public  int   ImageQuality(byte[] m_binImage, int[] w_nWidth, int[] w_nHeight) {
	    	if(null == fpDevice){
	    		return 0;
	    	}
	    	return fpDevice.ImageQuality(m_binImage, w_nWidth, w_nHeight);
	    }
	    public  void   showimg(byte[] m_binImage, int[] w_nWidth, int[] w_nHeight,Bitmap[] image) {
	    	if(null == fpDevice){
	    		return ;
	    	}
	    	fpDevice.showimg(m_binImage, w_nWidth, w_nHeight, image);
	    }
	    public  int CreateTemplate(byte[] m_binImage, int w_nWidth, int w_nHeight, byte[] p_pTemplate) {
	    	if(null == fpDevice){
	    		return 0;
	    	}
	    	return fpDevice.CreateTemplate(m_binImage, w_nWidth, w_nHeight, p_pTemplate);
	    }
	    public int   Match(byte[] p_pTemplate1,byte[] p_pTemplate2,int[] matchCount) {
	    	if(null == fpDevice){
	    		return 0;
	    	}
	    	
	    	return fpDevice.match(p_pTemplate1, p_pTemplate2);
	    }
	    public int   ImgMatch(byte[] m_binImage,byte[] p_pTemplate,int[] score) {
	    	if(null == fpDevice){
	    		return 0;
	    	}
	    	
	    	return fpDevice.ImgMatch(m_binImage, p_pTemplate, score);
	    }

	  

	    public int   Search(byte[] MatchTemplate, Object obj,Object obj1,  int[] p_pValidInfo, int[] p_pnMatchedID) {
	    	if(null == fpDevice){
	    		return 0;
	    	}
	    	
	    	// The template and the two output arrays go straight to searchFp.
	    	return fpDevice.searchFp(MatchTemplate, p_pValidInfo, p_pnMatchedID);
	    }

	    public int GetFBdata(byte[]  gMBIndex, int[] fpcount, int[] erollcount, int[] empty) {
	    	if(null == fpDevice){
	    		return 0;
	    	}
	    	
	    	return fpDevice.GetFBdata(gMBIndex, fpcount, erollcount, empty);
	    }
	    
	    public int SaveFP(byte[] TemplateA, byte[]TemplateB, int[]is, int[] p_nMatchCount, int[]p_pValidInfo) {
	    	if(null == fpDevice){
	    		return 0;
	    	}
	    	// Only the two templates and the count and info arrays reach saveTemplates.
	    	return fpDevice.saveTemplates(TemplateA, TemplateB, p_nMatchCount, p_pValidInfo);
	    }
	    public int DelFp(int Fpid){
	    	if(null == fpDevice){
	    		return 0;
	    	}
	    	return fpDevice.DelFp(Fpid);
	    }

	    public int EmptyFp(){
	    	if(null == fpDevice){
	    		return 0;
	    	}
	    	return fpDevice.EmptyFp();
	    }

	    public String ReadParameters(){
	    	if(null == fpDevice){
	    		return "";
	    	}
	    	return fpDevice.ReadParameters();
	    } 
	    //数据库保存
	    public int DB_Add_user(String fpdata, String finger,
		  		   String userlifeend, String userlifebegin,
				   String grantdept, String idcardno, String address,
				   String birthday, String nation, String sex, String name) {
	    	// 0 when the chosen fingerprint type created no database.
	    	if(null == dbHelper){
	    		return 0;
	    	}
	    	return dbHelper.DB_Add_user(fpdata,finger,userlifeend,userlifebegin,grantdept,idcardno,address,birthday,nation,sex,name);
	    }
	    
	    public boolean DB_Find_User(String idcardno)
	    {
	    	if(null == dbHelper){
	    		return false;
	    	}
	    	return dbHelper.DB_Find_User(idcardno);
	    }  
	    
	    public boolean DB_Dll_User(String idcardno)
	    {
	    	if(null == dbHelper){
	    		return false;
	    	}
	    	return dbHelper.DB_Dll_User(idcardno);
	    }  
	    
	    public boolean DB_DLLALL_User()
	    {
	    	if(null == dbHelper){
	    		return false;
	    	}
	    	return dbHelper.DB_DLLALL_User();
	    }  
	    
	    public void DB_Get_User(IDCard GETiDCard)
	    {
	    	if(null == dbHelper){
	    		return ;
	    	}
	    	dbHelper.DB_Get_User(GETiDCard);
	    }  
	    
	    // saves the camera result bitmap as a JPEG under /sdcard/ZAZDB/img/
	    public void Savephoto(String bookName,Intent data,Bitmap[] bmaps)
	    {
	    	// Saving depends on dbHelper existing even though the database is not used here; with
	    	// type 3 or no type, nothing is saved and bmaps is left untouched.
	    	if(null == dbHelper){
	    		return ;
	    	}
	    	String sdStatus = Environment.getExternalStorageState();
	    	// This check returns before the intent is read, so bmaps[0] keeps its old value.
	    	if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){
	    		Log.v("TestFile", "SD card is not avaiable/writeable right now.");
	    		return ;
	    	}
	    	// bmaps[0] is set before the write, so the caller gets the bitmap even if the file
	    	// cannot be opened.
	    	bmaps[0] = (Bitmap) data.getExtras().get("data");
	    	FileOutputStream stream = null;
	    	File file = new File("/sdcard/ZAZDB/img/");
	    	// The result of mkdirs is ignored; if the folder cannot be made, FileOutputStream
	    	// throws FileNotFoundException, which is swallowed below.
	    	file.mkdirs();
	    	String fileName = "/sdcard/ZAZDB/img/" + bookName;
	    	try {
	    		stream = new FileOutputStream(fileName);
	    		bmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, stream);
	    	} catch (FileNotFoundException e) {
	    	} finally {
	    		try {
	    			if(null != stream){
	    				// Runs whether or not compress succeeded, closing the stream whenever it
	    				// was opened.
	    				stream.flush();
	    				stream.close();
	    			}
	    		} catch (IOException e) {
	    		}
	    	}
	    }    
    /**
     * Copies one asset only when no file of that name exists in sTargetFolder. I/O errors are
     * swallowed, so a failed copy is invisible to callers; its partial file is removed.
     */
    private static void copyAssetFile(String sTargetFolder, String sSourceFile, Activity sContext)
    {
        File mWorkingPath = new File(sTargetFolder);

        // if this directory does not exists, make one.
        if (!mWorkingPath.exists())
        {
            // A failure here is only logged; opening the output file below then throws and ends in
            // the catch.
            if (!mWorkingPath.mkdirs())
            {
                Log.e("--CopyAssets--", "cannot create directory.");
            }
        }

        InputStream in = null;
        OutputStream out = null;
        try
        {
            File outFile = new File(mWorkingPath, sSourceFile);
            if(!outFile.exists())
            {
            	Log.d("zhw",  "zhw file creat :  " + sSourceFile);
            	in = sContext.getAssets().open(sSourceFile);
            	out = new FileOutputStream(outFile);
            	// Transfer bytes from in to out
            	byte[] buf = new byte[1024];
            	int len;
            	// Copies in 1024-byte chunks until read returns 0 or -1; for example, a 2500-byte
            	// asset takes reads of 1024, 1024 and 452.
            	while ((len = in.read(buf)) > 0)
            	{
            	out.write(buf, 0, len);
            	}
            	in.close();
            	out.close();
            } 
        }
        catch (IOException e)
        {
            try
            {
                if (in != null) in.close();
                if (out != null) out.close();
            }
            catch (IOException e2)
            {
            }
            // Deletes only when the output stream had been opened, so a partial file is removed; a
            // failure while opening the asset leaves no file behind.
            if (out != null) new File(mWorkingPath, sSourceFile).delete();
        }
    }
}
