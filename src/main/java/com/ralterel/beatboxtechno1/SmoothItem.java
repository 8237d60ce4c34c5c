/*
 * Holds one menu entry's label, description, drawable id and enabled flag.
 */
package com.ralterel.beatboxtechno1;

public class SmoothItem
{
	public String Name;
	public String Description;
	public int Picture;
	public boolean Enabled;
	
	public SmoothItem(String name,String desc,int picture,boolean enabled)
	{
		Name = name;
		Description = desc;
		Picture = picture;
		Enabled = enabled; 
	}
}
