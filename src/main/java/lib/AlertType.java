package lib;

/**
 * The kinds of lib.Alert, each standing for the phone's own.
 */
public final class AlertType {
	public static final AlertType ERROR = new AlertType(javax.microedition.lcdui.AlertType.ERROR);
	public static final AlertType INFO = new AlertType(javax.microedition.lcdui.AlertType.INFO);
	public static final AlertType WARNING = new AlertType(javax.microedition.lcdui.AlertType.WARNING);

	final javax.microedition.lcdui.AlertType type;

	private AlertType(javax.microedition.lcdui.AlertType type) {
		this.type = type;
	}

}
