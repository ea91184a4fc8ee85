/*
 * Puts a card on the reader by writing a UTF-8 properties file and a photo file, then naming the
 * properties file in the idcard property. The tests check each reader call with a card, without
 * one, and with the reader turned off by sfztype 0. Each test starts from a fresh ZAZ_api whose
 * reader is already open.
 */
package com.garvarel.interfacelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android_serialport_api.sample.IDCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The ID card reader (sfztype 1) and its photo decoder. */
@RunWith(RobolectricTestRunner.class)
public class IdCardTest {
	private ZAZ_api api;

	@Before
	public void open() throws Exception {
		api = new ZAZ_api(Host.attach(Host.ST_MICRO), new int[]{4}, 1);
		assertTrue(api.InitIDCardDevice(null));
	}

	@After
	public void takeCard() {
		// Removing the property takes the card away, so the next test starts with an empty reader.
		System.clearProperty("idcard");
	}

	private void putCard() throws Exception {
		File photo = File.createTempFile("photo", ".wlt");
		// The photo only has to exist as a file; its 1024 zero bytes are never checked here.
		Files.write(photo.toPath(), new byte[1024]);
		File card = File.createTempFile("idcard", ".properties");
		String fields = "name=张三\nsex=男\nnation=汉\nbirthday=19900101\naddress=北京市\n"
				+ "idcardno=110101199001011234\ngrantdept=北京市公安局\nuserlifebegin=20200101\n"
				+ "userlifeend=20400101\nphoto=" + photo.getPath() + "\n";
		Files.write(card.toPath(), fields.getBytes(StandardCharsets.UTF_8));
		card.deleteOnExit();
		photo.deleteOnExit();
		System.setProperty("idcard", card.getPath());
	}

	@Test
	public void readsTheCard() throws Exception {
		putCard();
		assertTrue(api.FindIDCard());
		assertTrue(api.SelectCard());
		IDCard card = api.ReadCard();
		assertEquals("张三", card.name);
		assertEquals("110101199001011234", card.idcardno);
		assertEquals("20400101", card.userlifeend);
		assertEquals("北京市公安局", api.readCard().grantdept);
		byte[] number = new byte[32];
		// The card number is 18 ASCII digits, so 18 bytes come back and the rest of the 32-byte
		// buffer stays zero.
		assertEquals(18, api.getIDbaseshenzhen(number));
		assertEquals("110101199001011234", new String(number, 0, 18, StandardCharsets.US_ASCII));
		assertTrue(api.lowreadmode());
		// The licensed decoder refuses: no licence key is made.
		assertNull(api.getPhotoBmp());
		assertTrue(api.CloseIDCardDevice(null));
	}

	@Test
	public void noCard() {
		assertFalse(api.FindIDCard());
		assertFalse(api.SelectCard());
		assertNull(api.ReadCard());
		assertEquals(-1, api.getIDbaseshenzhen(new byte[32]));
		assertNull(api.getPhotoBmp());
	}

	@Test
	public void noReaderWithoutSfztype1() throws Exception {
		putCard();
		// A card is present, yet with sfztype 0 every reader call fails, so the type decides
		// whether the reader works, not the card.
		api = new ZAZ_api(Host.attach(Host.ST_MICRO), new int[]{4}, 0);
		assertFalse(api.InitIDCardDevice(null));
		assertFalse(api.FindIDCard());
		assertNull(api.ReadCard());
		assertEquals(-1, api.getIDbaseshenzhen(new byte[32]));
		assertFalse(api.CloseIDCardDevice(null));
	}
}
