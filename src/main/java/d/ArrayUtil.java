/*
 * Compares two int arrays element by element; unequal lengths return false immediately.
 */
package d;

public abstract class ArrayUtil
{
	public static boolean areEqual(int[] value1, int[] value2)
	{
		if (value1.length != value2.length)
			return false;

		for (int i = 0; i < value1.length; i++)
			if (value1[i] != value2[i])
				return false;
		return true;
	}
}
