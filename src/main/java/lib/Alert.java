package lib;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;

public class Alert extends javax.microedition.lcdui.Alert {

	public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
		super(title, alertText, alertImage, alertType.type);
	}

	/**
	 * MicroEmulator 2.0.4 refuses every gauge as an indicator (it finds a preferred size of 0
	 * where it wants -1); there the alert goes without one.
	 */
	public void setIndicator(Gauge indicator) {
		try {
			super.setIndicator(indicator);
		} catch (IllegalArgumentException ex) {
			System.out.println("" + ex);
		}
	}

}
