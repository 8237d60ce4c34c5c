/*
 * Shows a fixed list of eight promoted apps and opens the store page of whichever row is tapped.
 * onCreate cancels notification id 1, fills m_list with RSSNewItem records, hands that same list
 * to ADVAdapter for display, and uses it again in the click listener to find the row's link. Each
 * record's Link is a market: URI. If starting that intent fails, the prefix is rewritten to the
 * Play Store web address and tried once more. The back image only finishes the activity.
 */
package com.ralterel.beatboxtechno1;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ScreenAdvert2 extends Activity {
	private ListView m_lv;
	/**
	 * Built once in onCreate; its order is the on-screen order, and the click listener indexes
	 * into it directly.
	 */
	private ArrayList<RSSNewItem> m_list;
	private ADVAdapter 		m_adapter;
	private ImageView		m_Back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; any exception is swallowed so the
		// screen still opens, just with a title bar.
		try
		{
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		catch(Exception ex){}
		setContentView(R.layout.screenadv2);
		// The id passed to cancel must match the id used where the notification was posted, or
		// nothing is removed.
		NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    // Cancel the persistent notification.
	    nm.cancel(1);

		m_lv = (ListView)findViewById(R.id.lvNew);
		m_list = new ArrayList<RSSNewItem>();
		//Socionic
		{
			RSSNewItem item = new RSSNewItem();
			item.Title = getString(R.string.txtAdvSocionic);
			item.Content = getString(R.string.txtAdvSocionicDesc);
			// Unread is reused here to carry a drawable resource id, which getView passes to
			// setImageResource.
			item.Unread = R.drawable.adviconsocio;
			// Kept in market: form; the click handler derives the web fallback from this string,
			// so every link must start with this exact prefix.
			item.Link = "market://details?id=com.examplestudio.socionictest";
			m_list.add(item);
		}
		//Beatbox
		{
			RSSNewItem item = new RSSNewItem();
			item.Title = getString(R.string.txtAdvBeatboxSchranz);
			item.Content = getString(R.string.txtAdvBeatboxSchranzDesc);
			item.Unread = R.drawable.adviconacid;
			item.Link = "market://details?id=com.examplestudio.beatboxtechno2";
			m_list.add(item);
		}
		//RSS Lite
		{
			RSSNewItem item = new RSSNewItem();
			item.Title = getString(R.string.txtAdvRSSLite);
			item.Content = getString(R.string.txtAdvRSSLiteDesc);
			item.Unread = R.drawable.adviconrssoffline;
			item.Link = "market://details?id=com.examplestudio.rssreaderlite";
			m_list.add(item);
		}
		//Monitor Lite
		{
			RSSNewItem item = new RSSNewItem();
			item.Title = getString(R.string.txtAdvDispLite);
			item.Content = getString(R.string.txtAdvDispLiteDesc);
			item.Unread = R.drawable.advicondispatcher;
			item.Link = "market://details?id=com.examplestudio.monitorwidget";
			m_list.add(item);
		}
		//Currency
		{
			RSSNewItem item = new RSSNewItem();
			item.Title = getString(R.string.txtAdvCurrency);
			item.Content = getString(R.string.txtAdvCurrencyDesc);
			item.Unread = R.drawable.adviconcurrency;
			item.Link = "market://details?id=com.sampledevstudio.currency.widget";
			m_list.add(item);
		}
		//RSS Pro
		{
			RSSNewItem item = new RSSNewItem();
			item.Title = getString(R.string.txtAdvRSSPro);
			item.Content = getString(R.string.txtAdvRSSProDesc);
			item.Unread = R.drawable.adviconrssoffline;
			item.Link = "market://details?id=com.examplestudio.rssreaderpro";
			m_list.add(item);
		}
		//Hexagon
		{
			RSSNewItem item = new RSSNewItem();
			item.Title = getString(R.string.txtAdvHexagon);
			item.Content = getString(R.string.txtAdvHexagonDesc);
			item.Unread = R.drawable.adviconhexagon;
			item.Link = "market://details?id=com.examplestudio.hexlive";
			m_list.add(item);
		}
		//Monitor Pro
		{
			RSSNewItem item = new RSSNewItem();
			item.Title = getString(R.string.txtAdvDispPro);
			item.Content = getString(R.string.txtAdvDispProDesc);
			item.Unread = R.drawable.advicondispatcher;
			item.Link = "market://details?id=com.examplestudio.monitorwidgetpro";
			m_list.add(item);
		}
		// Resource id 0 is never used for inflation, because getView builds each row itself
		// instead of relying on ArrayAdapter's default row.
		m_adapter = new ADVAdapter(this,0,m_list);
		m_lv.setAdapter(m_adapter);
		m_lv.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent,View view,int position,long id)
			{
				// startActivity throws when no installed app handles the market: scheme, which
				// sends control to the web fallback below.
				try
				{
					// The row position equals the m_list index because the adapter
					// wraps this same list.
					RSSNewItem mi = m_list.get(position);
					Uri goURL = Uri.parse(mi.Link);
					Intent browserIntent = new Intent();
					browserIntent.setData(goURL);
					browserIntent.setAction(android.content.Intent.ACTION_VIEW);	
					startActivity(browserIntent);
				}
				catch(Exception ex)
				{
					try
					{
						RSSNewItem mi = m_list.get(position);
						Uri goURL = Uri.parse(mi.Link.replace("market://details", "https://play.google.com/store/apps/details"));
						Intent browserIntent = new Intent();
						browserIntent.setData(goURL);
						browserIntent.setAction(android.content.Intent.ACTION_VIEW);	
						startActivity(browserIntent);
					}
					catch(Exception ex2){}
				}
			}
		});

		m_Back = (ImageView)findViewById(R.id.imgBack);
		m_Back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();						
			}
		});
	}
	
	public class ADVAdapter extends ArrayAdapter<RSSNewItem>
	{
		public ADVAdapter(Context context,int AResId,List<RSSNewItem> objects)
		{
			super(context,AResId,objects);
		}
		
		@Override
		public View getView(int position,View convertView,ViewGroup parent)
		{
			RSSNewItem mi = getItem(position);
			LinearLayout rssItemView;
			// A fresh row is a LinearLayout wrapper with itemadvert inflated into it (attachToRoot
			// true), so a recycled convertView is always that wrapper and the cast below holds.
			if(convertView==null)
			{
				rssItemView = new LinearLayout(getContext());
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(inflater);
				vi.inflate(R.layout.itemadvert, rssItemView, true);
			}
			else
			{
				rssItemView = (LinearLayout) convertView;
			}
			// Child views are looked up on every call, for new and recycled rows alike, since no
			// holder is cached.
			TextView name = (TextView)rssItemView.findViewById(R.id.txtName);
			TextView desc = (TextView)rssItemView.findViewById(R.id.txtDesc);
			ImageView img = (ImageView)rssItemView.findViewById(R.id.imgMain);
			name.setText(mi.Title);
			desc.setText(mi.Content);
			img.setImageResource(mi.Unread);
			// Stripes rows by parity, for example position 3 gives 3&1 = 1 and so lineselector2;
			// the background is set on every call so a recycled row never keeps the wrong stripe.
			if((position&1)==0)
			{
				rssItemView.setBackgroundResource(R.drawable.lineselector1);
			}
			else
			{
				rssItemView.setBackgroundResource(R.drawable.lineselector2);
			}
			return rssItemView;
		}
	}

}
