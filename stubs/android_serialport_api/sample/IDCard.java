/*
 * Plain fields, null until the reader or DB_Get_User fills them.
 */
package android_serialport_api.sample;

/**
 * Stand-in for the serial reader library's ID card data: the card's fields, and the fingerprint
 * data that the user database keeps beside them.
 */
public class IDCard {
	public String name;
	public String sex;
	public String nation;
	public String birthday;
	public String address;
	public String idcardno;
	public String grantdept;
	public String userlifebegin;
	public String userlifeend;
	public String fpdata;
	public String finger;
}
