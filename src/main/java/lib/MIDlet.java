package lib;

/**
 * An app of the suite. The menu MIDlet (Display.menu) starts, pauses and drops it in the phone's
 * place; its properties are the suite's.
 */
public abstract class MIDlet {

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	public final String getAppProperty(String key) {
		return Display.menu.getAppProperty(key);
	}

	/**
	 * The app has ended: the menu drops it and shows itself again.
	 */
	public final void notifyDestroyed() {
		Display.menu.destroyed(this);
	}

}
