/*
 * Checks the user-database calls, the JPEG that Savephoto writes, and Init_data's copying of
 * assets. Each test uses a fresh api with the STMicro sensor attached. Rows are keyed by ID card
 * number.
 */
package com.garvarel.interfacelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import android_serialport_api.sample.IDCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The user database of types 1, 2 and 4, and Savephoto beside it. */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {
	private ZAZ_api api;

	@Before
	public void open() throws Exception {
		api = new ZAZ_api(Host.attach(Host.ST_MICRO), new int[]{4}, 0);
	}

	private int add(String idcardno, String name) {
		return api.DB_Add_user("fp", "右手拇指", "20400101", "20200101", "公安局", idcardno,
				"北京市", "19900101", "汉", "男", name);
	}

	@Test
	public void keepsUsers() {
		assertEquals(1, add("110101199001011234", "张三"));
		// Adding the same number again replaces the row and still answers 1; the stored name
		// becomes 李四.
		assertEquals(1, add("110101199001011234", "李四"));
		assertEquals(1, add("220101199001011234", "王五"));
		assertTrue(api.DB_Find_User("110101199001011234"));
		assertFalse(api.DB_Find_User("330101199001011234"));
		// The database file sits under ZAZDB on Robolectric's external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ZAZDB/LDDATA.db").isFile());

		IDCard card = new IDCard();
		card.idcardno = "110101199001011234";
		api.DB_Get_User(card);
		assertEquals("李四", card.name);
		assertEquals("右手拇指", card.finger);
		assertEquals("fp", card.fpdata);
		assertEquals("20400101", card.userlifeend);
		IDCard unknown = new IDCard();
		unknown.idcardno = "330101199001011234";
		api.DB_Get_User(unknown);
		// An unknown number leaves the card's fields as they were, here null.
		assertEquals(null, unknown.name);

		assertTrue(api.DB_Dll_User("110101199001011234"));
		// The second delete finds nothing and answers false.
		assertFalse(api.DB_Dll_User("110101199001011234"));
		assertTrue(api.DB_Find_User("220101199001011234"));
		assertTrue(api.DB_DLLALL_User());
		assertFalse(api.DB_Find_User("220101199001011234"));
	}

	@Test
	public void savesThePhotoAsJpeg() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		Bitmap[] saved = new Bitmap[1];
		// Savephoto takes only the file name; the test expects the file under /sdcard/ZAZDB/img.
		File file = new File("/sdcard/ZAZDB/img/zaz-test-photo.jpg");
		api.Savephoto(file.getName(), new Intent().putExtra("data", bitmap), saved);
		// Storage is not mounted yet, so nothing is saved and saved[0] stays null.
		assertEquals(null, saved[0]);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			api.Savephoto(file.getName(), new Intent().putExtra("data", bitmap), saved);
			assertEquals(bitmap, saved[0]);
			byte[] jpeg = Files.readAllBytes(file.toPath());
			// JPEG files start with the bytes FF D8, the start-of-image marker.
			assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
		} finally {
			file.delete();
		}
	}

	@Test
	public void copiesTheAssetsOnce() throws Exception {
		Activity activity = Host.attach(Host.ST_MICRO);
		File folder = new File(Environment.getExternalStorageDirectory(), "ZAZDB");
		File kept = new File(folder, "mengbannull.png");
		// A file already in the folder is left alone while a deleted one is copied back, so
		// Init_data copies only missing assets; mengbannull.png keeps its 3 bytes.
		Files.write(kept.toPath(), new byte[]{1, 2, 3});
		new File(folder, "mengban258288.png").delete();
		api.Init_data(activity);
		assertEquals(3, kept.length());
		for (String name : new String[]{"mengban258288.png", "mengban258360.png", "mengbandefalut.png"}) {
			assertArrayEquals(activity.getAssets().open(name).readAllBytes(),
					Files.readAllBytes(new File(folder, name).toPath()));
		}
	}
}
