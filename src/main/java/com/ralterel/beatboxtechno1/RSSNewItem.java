package com.ralterel.beatboxtechno1;

/**
 * Plain data holder with public fields and no behaviour of its own.
 */
public class RSSNewItem
{
	public long ID;			// ID новости
	public String Title;	// Заголовок новости
	public String Content;	// Контент новости
	public long PubDate;	// Время новости
	public String Link;		// Ссылка на новость
	
	public int Favorite;	// Добавлена ли в избранное
	public int Unread;		// Не прочитана
	public long ParentID;	// ID источника

	public String Category;	// Категория
}
