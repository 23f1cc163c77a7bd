package c;

import java.util.Vector;

import lib.Stack;

/**
 * Registry of the class ids of package c whose static state can be rebuilt (cinitclones) or
 * released (clears); the ids must match each class's regClass call.
 */
public final class Static extends Stack
{
	private static Vector static_array=new Vector();

	public Static()
	{
		super(static_array);
	}

	public static void regClass(int id)
	{
		static_array.addElement(new Integer(id));
	}

	public final void cinitclones(int id)
	{
		switch(id)
		{
			case	2:MP3Tools.cinitclone();break;
		}
	}

	public final void clears(int id)
	{
		switch(id)
		{
			case	2:MP3Tools.clears();break;
		}
	}
}
