package it.drd.listinogestione;

import android.graphics.Bitmap;

/**
 * A logo that can be printed on the order documents (a row of the table LOGO in Listini.db).
 * IDLogo is also a public field because the logo screen reads it directly.
 */
public class LogoOrdine {

	public long IDLogo;
	private String nameLogo;
	private Bitmap imgLogo;
	private String tmp1;

	public LogoOrdine() {
		//  Empty
	}

	/**
	 * Arguments in the column order of the table LOGO.
	 */
	public LogoOrdine(long IDLogo, String nameLogo, Bitmap imgLogo, String tmp1) {
		this.IDLogo = IDLogo;
		this.nameLogo = nameLogo;
		this.imgLogo = imgLogo;
		this.tmp1 = tmp1;
	}

	public long getIDLogo() {
		return IDLogo;
	}

	public void setIDLogo(long IDLogo) {
		this.IDLogo = IDLogo;
	}

	public String getNameLogo() {
		return nameLogo;
	}

	public void setNameLogo(String nameLogo) {
		this.nameLogo = nameLogo;
	}

	public Bitmap getImgLogo() {
		return imgLogo;
	}

	public void setImgLogo(Bitmap imgLogo) {
		this.imgLogo = imgLogo;
	}

	public String getTmp1() {
		return tmp1;
	}

	public void setTmp1(String tmp1) {
		this.tmp1 = tmp1;
	}

}
