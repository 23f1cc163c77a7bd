package lib;

import java.util.Vector;

/**
 * An app package's registry of class ids (its Static): runs cinitclones or clears over every id
 * registered, so that an ended app's static state is dropped and rebuilt before it starts again.
 */
public abstract class Stack {
	private final Vector ids;

	protected Stack(Vector ids) {
		this.ids = ids;
	}

	public abstract void cinitclones(int id);

	public abstract void clears(int id);

	final void cinit() {
		for (int i = 0; i < ids.size(); i++)
			cinitclones(((Integer) ids.elementAt(i)).intValue());
	}

	final void clear() {
		for (int i = 0; i < ids.size(); i++)
			clears(((Integer) ids.elementAt(i)).intValue());
	}

}
