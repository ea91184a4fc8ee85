/*
 * Wraps a NETLH_E sensor object behind the FpDevice interface. Each device method runs one or more
 * sensor commands in a fixed order and continues only when a command returns 1 and its error
 * flag's first slot is 0. Results come back as the SUCCESS, FAILURE and ERROR codes, and extra
 * values are written into single-element arrays supplied by the caller. Template methods load
 * templates into sensor buffers 1 and 2 before they match, search or store. Captured 256x360
 * grayscale pixels can be wrapped into an 8-bit BMP by showimg or buildBitmap.
 */
package com.garvarel.interfacelib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.BRMicro.NETLH_E;
import com.BRMicro.PARA_TABLE;

import java.util.Arrays;

final class FingerDeviceImpl implements FpDevice {

	private Activity activity;
	private Context context;
	/**
	 * Result codes returned by the int methods. In most of them, ERROR follows a command that did
	 * not return 1, and FAILURE follows a nonzero error flag.
	 */
	private final static int SUCCESS = 1;
	private final static int FAILURE = 0;
	private static final int ERROR = -9;

	/**
	 * Created in the constructor and used by every method that talks to the sensor.
	 */
	private NETLH_E device = null;

	public FingerDeviceImpl(Activity activity) {
		device = new NETLH_E();

	}

	@Override
	public final String ZAZ_Version() {
		return "v1.3";
	}

	@Override
	public final boolean Init_Fp() {

		return device.Init();

	}

	@Override
	public final boolean UnInit_Fp() {
		return device.Close();

	}

	@Override
	public final boolean IsFingerPress() {
		int[] _ErrFlag = new int[1];

		// A finger counts as present only when the capture command returns 1 and the flag is 0;
		// every other outcome gives false.
		int ret = device.CmdGetRedressImage(_ErrFlag);
		if (1 == ret) {
			if (0 == _ErrFlag[0]) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final int UpFpimage(byte[] m_binImage, int[] w_nWidth,
							   int[] w_nHeight) {
		int[] _ErrFlag = new int[1];

		int ret = device.CmdGetRedressImage(_ErrFlag);
		if (1 == ret) {
			if (0 == _ErrFlag[0]) {
				// The upload runs only after a successful capture, and its size is fixed.
				// m_binImage must therefore hold at least 256*360 = 92160 bytes. The width and
				// height are set even if the upload then fails.
				ret = device.CmdUpLoadRedressImage256x360(m_binImage);
				w_nWidth[0] = 256;
				w_nHeight[0] = 360;

				if (1 == ret) {
					return SUCCESS;
				}
				return FAILURE;
			} else {
				return FAILURE;
			}
		}
		return ERROR;
	}

	@Override
	public final void showimg(byte[] m_binImage, int w_nWidth[],
							  int w_nHeight[], Bitmap image[]) {
		// 在窗体中实现灰度图像的显示
		byte[] m_tmpImage = new byte[1024000];

		int iImageX = w_nWidth[0];
		int iImageY = w_nHeight[0];



		byte[] w_bTemp = new byte[4];
		byte[] head = new byte[1078];
		byte[] headtemp = new byte[54];


		// These are standard BMP header fields: the "BM" signature, a pixel-data offset of 1078
		// stored little-endian as 54,4 (54 + 256*4 palette bytes = 0x436), a 40-byte info header,
		// one plane and 8 bits per pixel.
		headtemp[0] = 66;
		headtemp[1] = 77;
		headtemp[10] = 54;
		headtemp[11] = 4;
		headtemp[14] = 40;
		headtemp[26] = 1;
		headtemp[28] = 8;
		int iImageStep = 0;
		Arrays.fill(w_bTemp, (byte) 0);

		//对文件头进行赋值
		System.arraycopy(headtemp, 0, head, 0, headtemp.length);
		if (iImageX % 4 == 0) {
			iImageStep = iImageX;
		} else {
			// BMP rows must be a multiple of 4 bytes, so the stride is rounded up. For example, a
			// width of 258 gives 258 + 4 - 2 = 260, while 256 stays 256.
			iImageStep = iImageX + 4 - (iImageX % 4);
		}

		//计算图像数据的总大小
		int iImageSize = 1078 + iImageStep * iImageY;
		//对bmp头信息的写入，这里边对每个字节分别进行写将
		head[18] = (byte) iImageX;
		// Width and height are written little-endian at offsets 18-25. A positive height tells
		// decoders that rows are stored bottom-up.
		head[19] = (byte) (iImageX >> 8);
		head[20] = (byte) (iImageX >> 8 >> 8);
		head[21] = (byte) (iImageX >> 8 >> 8 >> 8);

		head[22] = (byte) iImageY;
		head[23] = (byte) (iImageY >> 8);
		head[24] = (byte) (iImageY >> 8 >> 8);
		head[25] = (byte) (iImageY >> 8 >> 8 >> 8);


		//对256位的灰度信息的写入;
		int color = 0;
		// Writes 256 palette entries of 4 bytes each (blue, green, red, reserved), with entry n
		// set to gray n. Each pixel byte is therefore its own gray level, and the palette ends
		// exactly at offset 1078.
		for (int pos = 54; pos < 1078; pos += 4) {
			head[pos + 2] = (byte) color;
			head[pos + 1] = (byte) color;
			head[pos] = (byte) color;
			head[pos + 3] = (byte) 0;
			color++;
		}


		//把图像数据向bmp的数据数组中进行填充
		System.arraycopy(head, 0, m_tmpImage, 0, 1078);

		//填充位图数据，（iImageStep=iImageX）说明图像的长度为4的整数倍，可以直接拷贝
		if (iImageStep == iImageX) {
			for (int j = 0; j < iImageY; j++) {
				// BMP row j takes source row iImageY-1-j, because the file stores the bottom row
				// first.
				System.arraycopy(m_binImage, (iImageY - j - 1) * iImageX,
						m_tmpImage, 1078 + j * iImageX, iImageX);
			}

		} else { // 宽度不是4的整数倍的情况,这里对数据位进行4倍整填充
			// The iTbc padding bytes (at most 3) are copied from the zero-filled 4-byte w_bTemp.
			int iTbc = iImageStep - iImageX;
			for (int j = 0; j < iImageY; j++) {
				System.arraycopy(m_binImage, (iImageY - j - 1) * iImageX,
						m_tmpImage, 1078 + j * (iImageX + iTbc), iImageX);
				System
						.arraycopy(w_bTemp, 0, m_tmpImage, 1078 + j
								* (iImageX + iTbc) + iImageX, iTbc);

			}

		}
		// Only the iImageSize meaningful bytes are decoded. stride*height must fit in the
		// 1024000-byte buffer minus 1078; a 256x360 image needs 93238 bytes in total.
		image[0] = BitmapFactory.decodeByteArray(m_tmpImage, 0, iImageSize);

	}
	/**
	 * Builds the same BMP as showimg but writes it into the caller's Output and returns its
	 * length. Output needs at least 1078 + stride*height bytes. This method does not use the
	 * sensor.
	 */
	static int buildBitmap(byte[] Input, byte[] Output, int iImageX,
								   int iImageY) {
		byte[] w_bTemp = new byte[4];
		byte[] head = new byte[1078];
		byte[] headtemp = new byte[54];


		headtemp[0] = 66;
		headtemp[1] = 77;
		headtemp[10] = 54;
		headtemp[11] = 4;
		headtemp[14] = 40;
		headtemp[26] = 1;
		headtemp[28] = 8;
		int iImageStep = 0;
		Arrays.fill(w_bTemp, (byte) 0);

		//对文件头进行赋值
		System.arraycopy(headtemp, 0, head, 0, headtemp.length);
		if (iImageX % 4 == 0) {
			iImageStep = iImageX;
		} else {
			iImageStep = iImageX + 4 - (iImageX % 4);
		}

		//计算图像数据的总大小
		int iImageSize = 1078 + iImageStep * iImageY;
		//对bmp头信息的写入，这里边对每个字节分别进行写将
		head[18] = (byte) iImageX;
		head[19] = (byte) (iImageX >> 8);
		head[20] = (byte) (iImageX >> 8 >> 8);
		head[21] = (byte) (iImageX >> 8 >> 8 >> 8);

		head[22] = (byte) iImageY;
		head[23] = (byte) (iImageY >> 8);
		head[24] = (byte) (iImageY >> 8 >> 8);
		head[25] = (byte) (iImageY >> 8 >> 8 >> 8);


		//对256位的灰度信息的写入;
		int color = 0;
		for (int pos = 54; pos < 1078; pos += 4) {
			head[pos + 2] = (byte) color;
			head[pos + 1] = (byte) color;
			head[pos] = (byte) color;
			head[pos + 3] = (byte) 0;
			color++;
		}


		//把图像数据向bmp的数据数组中进行填充
		System.arraycopy(head, 0, Output, 0, 1078);

		//填充位图数据，（iImageStep=iImageX）说明图像的长度为4的整数倍，可以直接拷贝
		if (iImageStep == iImageX) {
			for (int j = 0; j < iImageY; j++) {
				System.arraycopy(Input, (iImageY - j - 1) * iImageX,
						Output, 1078 + j * iImageX, iImageX);
			}
			// For example, 256x360 returns 1078 + 256*360 = 93238.
			return iImageSize;
		} else { // 宽度不是4的整数倍的情况,这里对数据位进行4倍整填充
			int iTbc = iImageStep - iImageX;
			for (int j = 0; j < iImageY; j++) {
				System.arraycopy(Input, (iImageY - j - 1) * iImageX,
						Output, 1078 + j * (iImageX + iTbc), iImageX);
				System
						.arraycopy(w_bTemp, 0, Output, 1078 + j
								* (iImageX + iTbc) + iImageX, iTbc);

			}
			return iImageSize;

		}

	}

	@Override
	public final int CreateTemplate(byte[] m_binImage, int iImageX,
									int iImageY, byte[] m_head) {
		int[] _ErrFlag = new int[2];

		// Sends iImageX*iImageY raw pixels to the sensor, builds a template in buffer 1 and reads
		// it back into m_head. A failed download, a failed generation or a nonzero flag after
		// generation all fall through to ERROR.
		int ret = device.CmdDownLoadImagebyte(m_binImage,
				(iImageX * iImageY));
		if (1 == ret) {
			ret = device.CmdGenChar(1, _ErrFlag);
			if (1 == ret) {
				if (0 == _ErrFlag[0]) {
					ret = device.CmdGetCharExt(1, m_head, _ErrFlag);
					if (1 == ret && 0 == _ErrFlag[0]) {
						return SUCCESS;
					} else {
						return FAILURE;
					}
				}
			}
		}
		return ERROR;

	}

	@Override
	public final int match(byte[] Head1, byte[] Head2) {
		int[] _RetScore = new int[1];
		int[] _ErrFlag = new int[2];
		// Puts Head1 in buffer 1 and Head2 in buffer 2, then compares them. It returns 100 when
		// the comparison reports no error. A null Head1 or any later failed step gives FAILURE; a
		// failed first load gives ERROR.
		if (Head1 != null) {
			int ret = device.CmdPutCharExt(1, Head1, _ErrFlag);
			if (1 == ret) {
				if (0 == _ErrFlag[0]) {
					ret = device.CmdPutCharExt(2, Head2, _ErrFlag);
					if (1 == ret && 0 == _ErrFlag[0]) {
						ret = device.CmdMatchChar(_RetScore, _ErrFlag);
						if (1 == ret) {
							if (0 == _ErrFlag[0]) {
								return 100;
							}
						}
					}
				}
			} else {
				return ERROR;
			}
		}
		return FAILURE;
	}

	@Override
	public final int ImgMatch(byte[] m_binImage1, byte[] m_binImage2,
							  int[] _RetScore) {

		return 0;
	}

	@Override
	public final int searchFp(byte[] Head, int[] _DetailArry, int[] _RetScore) {
		int[] _ErrFlag = new int[2];
		Log.e("Search", "----------------");
		// Loads Head into buffer 1 and searches the stored library; the sensor fills _RetScore and
		// _DetailArry. A null Head gives FAILURE.
		if (Head != null) {
			int ret = device.CmdPutCharExt(1, Head, _ErrFlag);
			if (1 == ret) {
				if (0 == _ErrFlag[0]) {
					ret = device.CmdSearchChar(1, _RetScore, _DetailArry, _ErrFlag);
					if (1 == ret && 0 == _ErrFlag[0]) {
						return SUCCESS;
					}
				}
			} else {
				return ERROR;
			}
		}
		return FAILURE;
	}

	@Override
	public final int GetFBdata(byte[] _MbIndex, int[] _FingerNum, int[] _Score,
							   int[] _FreeNum) {
		int[] _ErrFlag = new int[2];
		int total = 0;
		boolean addflag = true;
		PARA_TABLE _ParaTable = new PARA_TABLE();
		// The parameter table supplies the library size. The index is then read in pages of 250
		// entries starting at i, so capacity 1000 reads pages at 0, 250, 500 and 750. _MbIndex
		// must hold at least 250 bytes and is reused for each page.
		int ret = device.CmdReadParaTable(_ParaTable, _ErrFlag);
		if (1 == ret) {
			if (0 == _ErrFlag[0]) {
				_FingerNum[0] = _ParaTable.dwFingerNum;
				int i = 0;
				for (i = 0; i < _FingerNum[0]; i += 250) {

					ret = device.CmdGetMBIndex(_MbIndex, i, 250, _ErrFlag);
					if (1 == ret) {
						if (0 == _ErrFlag[0]) {
							for (int j = 0; j < 250; j++) {

								// A nonzero index byte counts as an occupied slot. Only the first
								// zero seen sets _FreeNum, to i+j; for example, the third entry of
								// the second page gives 252.
								if (_MbIndex[j] != 0)
									total++;
								else {
									// 记录第一个空闲位置
									if (addflag) {
										_FreeNum[0] = i + j;
										addflag = false;
									}
								}

							}

						} else {
							return FAILURE;
						}
					} else {
						return ERROR;
					}

				}
				if (addflag) {
					// 0xFFFF marks that no free slot was seen. _Score receives the count of
					// occupied slots.
					_FreeNum[0] = 0xFFFF;
				}

				_Score[0] = total;
				return SUCCESS;
			}
		}
		return FAILURE;
	}

	@Override
	public final int saveTemplates(byte[] head1, byte[] head2, int[] id,
								   int[] group) {
		int[] _ErrFlag = new int[2];
		int[] _RetScore = new int[1];

		int ret = device.CmdPutCharExt(1, head1, _ErrFlag);
		if (1 == ret) {
			if (0 == _ErrFlag[0]) {
				ret = device.CmdPutCharExt(2, head2, _ErrFlag);
				if (1 == ret) {
					if (0 == _ErrFlag[0]) {
						// Both templates are loaded and compared first. Storing under group[0] and
						// id happens only if that comparison returns 1 with a clear flag.
						ret = device.CmdMatchChar(_RetScore, _ErrFlag);
						if (1 == ret && 0 == _ErrFlag[0]) {

							ret = device.CmdStoreChar(group[0], id, _RetScore,
									_ErrFlag);
							if (1 == ret) {
								if (0 == _ErrFlag[0]) {
									return SUCCESS;
								}
								return FAILURE;
							} else
								return ERROR;
						}
					} else
						return FAILURE;

				} else
					return ERROR;
			} else
				return FAILURE;

		} else
			return ERROR;
		return ERROR;

	}

	@Override
	public final int DelFp(int FpID) {
		int[] _ErrFlag = new int[2];

		// Removes stored entry FpID. A failed command gives ERROR and a nonzero flag gives
		// FAILURE, the same mapping EmptyFp uses.
		int ret = device.CmdDelChar(FpID, _ErrFlag);
		if (1 == ret) {
			if (0 == _ErrFlag[0]) {
				return SUCCESS;
			}
		} else
			return ERROR;
		return FAILURE;

	}

	@Override
	public final int EmptyFp() {
		int[] _ErrFlag = new int[2];

		int ret = device.CmdResumeFactory(_ErrFlag);
		if (1 == ret) {
			if (0 == _ErrFlag[0]) {
				return SUCCESS;
			}
		} else
			return ERROR;
		return FAILURE;
	}

	@Override
	public final String ReadParameters() {
		int[] _ErrFlag = new int[2];
		PARA_TABLE _ParaTable = new PARA_TABLE();
		int ret = device.CmdReadParaTable(_ParaTable, _ErrFlag);
		if (1 == ret) {
			if (0 == _ErrFlag[0]) {
				// Joins the library size, model, software version and maker with CRLF separators.
				// Any failed read returns an empty string instead.
				String FingerInfo = "指纹库大小:" + _ParaTable.dwFingerNum
						+ "\r\n产品型号:" + _ParaTable.cproductModel + "\r\n软件版本:"
						+ _ParaTable.cSWVersion + "\r\n生产厂商:"
						+ _ParaTable.cManuFacture;
				return FingerInfo;
			}
		}
		return "";
	}

	@Override
	public final int ImageQuality( byte[] eigen, int[] w_nWidth,
										   int[] w_nHeight) {
		return 100;
	}

	@Override
	public final String getLibVersion() {
		return "MB-1000";

	}

}
