/*
 * Adds value plus the original sum of all earlier elements to each element: [1,2,3] with 10 gives
 * [11,13,16].
 */
package app.id3;

public abstract class IntArrays {

	public static final void accumulate(int[] store, int value) {
		for (int i = store.length-1; i >= 0; i--) {
			for (int j = 0; j < i; j++) {
				store[i] += store[j];
			}
			store[i] += value;
		}
	}

}
