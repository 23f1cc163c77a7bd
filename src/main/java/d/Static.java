package d;

import java.util.Vector;

import lib.Stack;

/**
 * Registry of class ids whose static state can be rebuilt (cinitclones) or released (clears); the
 * ids must match each class's regClass call.
 */
public final class Static extends Stack
{
	private static Vector static_array=new Vector();
	
	public Static()
	{
		super(static_array);
	}
	
	/**
	 * Ids are appended in class-load order; duplicates are not checked.
	 */
	public static void regClass(int id)
	{
		static_array.addElement(new Integer(id));
	}
	
	public final void cinitclones(int id)
	{
		switch(id)
		{
			case	0:Entagger.cinitclone();break;
			case	1:PictureFrame.cinitclone();break;
			case	2:CommentFrame.cinitclone();break;
			case	3:aj.cinitclone();break;
			case	4:e.cinitclone();break;
			case	5:f.cinitclone();break;
			case	6:g.cinitclone();break;
			case	7:h.cinitclone();break;
			case	8:m.cinitclone();break;
			case	9:t.cinitclone();break;
			case	10:v.cinitclone();break;
			case	11:w.cinitclone();break;
			case	12:x.cinitclone();break;
		}
	}
	
	public final void clears(int id)
	{
		switch(id)
		{
			case	0:Entagger.clears();break;
			case	1:PictureFrame.clears();break;
			case	2:CommentFrame.clears();break;
			case	3:aj.clears();break;
			case	4:e.clears();break;
			case	5:f.clears();break;
			case	6:g.clears();break;
			case	7:h.clears();break;
			case	8:m.clears();break;
			case	9:t.clears();break;
			case	10:v.clears();break;
			case	11:w.clears();break;
			case	12:x.clears();break;
		}
	}
}
