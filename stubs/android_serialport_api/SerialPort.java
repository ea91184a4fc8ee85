/*
 * Every call rereads the idcard file through card(), so a card can be put down or taken away
 * between calls; a_3 and lowreadmode always answer true and open nothing.
 */
package android_serialport_api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renrazo.android.IDCReader.IDCReaderSDK;

import android_serialport_api.sample.IDCard;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for the serial ID card reader module. The card on the reader is the UTF-8 properties
 * file that the system property idcard names (name, sex, nation, birthday, address, idcardno,
 * grantdept, userlifebegin, userlifeend, and optionally photo, the path of the photo data);
 * no property or no file means no card.
 */
public class SerialPort {
	/** The photo decoder writes a 102x126 24-bit BMP: 54 header bytes and 38556 of pixels. */
	private static final int PHOTO_BMP_SIZE = 38862;

	/** Opens the reader. */
	public boolean a_3() {
		return true;
	}

	/** Finds a card on the reader. */
	public boolean b() {
		return card() != null;
	}

	/** Selects the card on the reader. */
	public boolean c() {
		return card() != null;
	}

	public IDCard ReadCard() {
		Properties card = card();
		if (card == null) {
			return null;
		}
		IDCard idCard = new IDCard();
		idCard.name = card.getProperty("name");
		idCard.sex = card.getProperty("sex");
		idCard.nation = card.getProperty("nation");
		idCard.birthday = card.getProperty("birthday");
		idCard.address = card.getProperty("address");
		idCard.idcardno = card.getProperty("idcardno");
		idCard.grantdept = card.getProperty("grantdept");
		idCard.userlifebegin = card.getProperty("userlifebegin");
		idCard.userlifeend = card.getProperty("userlifeend");
		return idCard;
	}

	/** Reads the card, as ReadCard does. */
	public IDCard a_4() {
		return ReadCard();
	}

	public boolean lowreadmode() {
		return true;
	}

	/** Writes the card number's bytes into cardno and answers their count; -1 when no card. */
	public int getIDbaseshenzhen(byte[] cardno) {
		Properties card = card();
		if (card == null) {
			return -1;
		}
		byte[] number = card.getProperty("idcardno", "").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(number, 0, cardno, 0, number.length);
		return number.length;
	}

	/** The card's photo through the licensed decoder; null when there is no photo or it refuses. */
	public Bitmap getPhotoBmp() {
		Properties card = card();
		String photo = card == null ? null : card.getProperty("photo");
		if (photo == null || !new File(photo).isFile()) {
			return null;
		}
		try {
			byte[] wlt = Files.readAllBytes(new File(photo).toPath());
			byte[] bmp = new byte[PHOTO_BMP_SIZE];
			if (IDCReaderSDK.initFromExternalStorage() != 1 || IDCReaderSDK.decodeBitmap(wlt, bmp) != 1) {
				return null;
			}
			return BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
		} catch (IOException e) {
			return null;
		}
	}

	private static Properties card() {
		String path = System.getProperty("idcard");
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		Properties card = new Properties();
		try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			card.load(reader);
		} catch (IOException e) {
			return null;
		}
		return card;
	}
}
