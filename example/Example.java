/*
 * Runs one pass through ZAZ_api from start to end. It attaches the chosen sensor, opens the
 * fingerprint side, captures a frame, builds a template and matches it with itself. Then it reads
 * an ID card, stores the holder and looks the holder up again. Each answer is printed, not
 * asserted.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import android_serialport_api.sample.IDCard;

import com.garvarel.interfacelib.Host;
import com.garvarel.interfacelib.ZAZ_api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host app's part under Robolectric: attaches the sensor, creates ZAZ_api with -Dfptype
 * (default 4) and -Dsfztype (default 1), and prints what each call answers. The finger and the
 * card come from -Dfinger.image and -Didcard.
 * mvn -q test -Dtest=Example -Dfptype=4 -Dsfztype=1 -Dfinger.image=FRAME -Didcard=CARD
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() throws Exception {
		int fptype = Integer.getInteger("fptype", 4);
		int sfztype = Integer.getInteger("sfztype", 1);
		// Type 3 attaches the BR Micro module and type 4 the STMicro sensor; any other type leaves
		// the bus empty.
		Activity activity = Host.attach(fptype == 3 ? Host.BR_MICRO : fptype == 4 ? Host.ST_MICRO : null);
		// This is an array because the constructor can write back the type it settles on, which
		// the next print shows.
		int[] type = {fptype};
		ZAZ_api api = new ZAZ_api(activity, type, sfztype);
		System.out.println("fingerprint type: " + type[0] + ", " + api.ZAZ_Version());
		System.out.println("Init_Fp: " + api.Init_Fp());
		// Runs the messages queued on the main looper, so values a backend receives through a
		// Handler are in place before the capture.
		shadowOf(Looper.getMainLooper()).idle();

		byte[] image = new byte[256 * 360];
		int[] width = new int[1];
		int[] height = new int[1];
		System.out.println("UpFpimage: " + api.UpFpimage(image, width, height) + " (" + width[0] + "x" + height[0] + ")");
		byte[] template = new byte[512];
		System.out.println("CreateTemplate: " + api.CreateTemplate(image, width[0], height[0], template));
		System.out.println("Match with itself: " + api.Match(template, template, new int[1]));

		IDCard card = api.ReadCard();
		System.out.println("ReadCard: " + (card == null ? "no card" : card.name + " " + card.idcardno));
		// Without a card, a placeholder number still gives the database calls a key to use.
		if (card == null) {
			card = new IDCard();
			card.idcardno = "000000000000000000";
		}
		// ISO-8859-1 maps each byte to one char, so all 512 template bytes survive in the String.
		System.out.println("DB_Add_user: " + api.DB_Add_user(new String(template, "ISO-8859-1"), "1",
				card.userlifeend, card.userlifebegin, card.grantdept, card.idcardno, card.address,
				card.birthday, card.nation, card.sex, card.name));
		System.out.println("DB_Find_User: " + api.DB_Find_User(card.idcardno));
	}
}
