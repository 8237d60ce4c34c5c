/*
 * Runs the main pad: six groups of six sample buttons, where each group plays at most one sample
 * at a time. The choice per group lives in the shared application's m_Plays array (slot 0–5, or -1
 * for none). onClick toggles it, and setPimpsGlowing repaints all 36 indicator views from it. The
 * screen registers itself on the application as m_PressChanged, so pressChanged and loadComplete
 * can reach it; buttons stay disabled until loadComplete. Two SmoothMenuDialogs, one for the menu
 * and one for exit, are opened by the header images or by the Menu and Back keys. Between onStart
 * and onStop, a background thread shows or hides the StartApp banner depending on connectivity.
 */
package com.ralterel.beatboxtechno1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralterel.beatboxtechno1.BeatApplication.OnPressedChanged;
import com.ralterel.beatboxtechno1.SmoothMenuDialog.OnSmoothDialogClick;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

import java.util.ArrayList;

public class ScreenMain extends Activity implements OnClickListener,OnPressedChanged
{
	/**
	 * Lifecycle calls are forwarded to this object in onResume and onPause.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	private ArrayList<RelativeLayout> 	m_Buttons;
	private ImageView	 	m_BackImg;
	private ImageView	 	m_SettImg;
	private ImageView	 	m_ImgPlay;
	private ImageView	 	m_ImgRecord;
	private TextView	 	m_TextPlay;
	private TextView	 	m_TextRecord;
	private LinearLayout   	m_Host;
	private LinearLayout[]  m_Pimps;
	private BeatApplication m_App;
	private SmoothMenuDialog 	m_MenuDialog;
	private SmoothMenuDialog 	m_ExitDialog;
	private Banner 			m_Banner;
	/**
	 * False until the first loadComplete has enabled the buttons.
	 */
	private boolean			m_Loaded;
	/**
	 * Replaced by a new thread on every onStart.
	 */
	private Thread			m_ListenConnect;
	
	private float m_density;
	private boolean m_vertical;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		// The ad SDK is initialised before the layout holding the Banner view is inflated.
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        try
        {
        	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        catch(Exception ex){}
        setContentView(R.layout.screenmain);
        m_App = (BeatApplication)getApplication();
        // Cleared again in onDestroy, but only if this instance is still the registered one.
        m_App.m_PressChanged = this;
        // Stays true unless the exit dialog's Exit item is chosen.
        m_App.m_Playing = true;
        m_Host = (LinearLayout)findViewById(R.id.llHost);
        m_Loaded = false;
		try
		{
			DisplayMetrics met = new DisplayMetrics();
			WindowManager window = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
			Display defDisplay = window.getDefaultDisplay();
			defDisplay.getMetrics(met);
			// Orientation is taken from pixel size, for example 720x1280 gives vertical true and
			// so the two-rows-of-three layout.
			m_vertical = met.heightPixels>met.widthPixels;
			m_density = met.density;
		}
		catch(Exception ex)
		{
			// If metrics can't be read, the layout falls back to portrait with a density of 1.
			m_vertical = true;
			m_density = 1.0f;
		}
        // 36 = 6 groups × 6 buttons; a button's global index is group*6 + slot.
        m_Pimps = new LinearLayout[36];
	    m_Buttons = new ArrayList<RelativeLayout>();
	    m_ImgPlay = (ImageView)findViewById(R.id.imgPlay);
	    m_ImgRecord = (ImageView)findViewById(R.id.imgRecord);
	    m_TextPlay = (TextView)findViewById(R.id.txtPlay);
	    m_TextRecord = (TextView)findViewById(R.id.txtRec);
        m_Banner = (Banner)findViewById(R.id.startAppBanner1);
        // Must run after m_vertical and m_density are set, since createButtons reads both. The
        // third argument is the group number 0–5.
        createButtons(R.drawable.fxcol1,R.string.sample1,0);
        createButtons(R.drawable.fxcol2,R.string.sample2,1);
        createButtons(R.drawable.fxcol3,R.string.sample3,2);
        createButtons(R.drawable.fxcol4,R.string.sample4,3);
        createButtons(R.drawable.fxcol5,R.string.sample5,4);
        createButtons(R.drawable.fxcol6,R.string.sample6,5);
        // Both dialogs must exist before adjustImageButtons or onKeyDown can show them.
        createMenuDialog();
        createExitDialog();
        adjustImageButtons();
        // Paints the initial indicator state from whatever m_Plays already holds in the
        // application.
        setPimpsGlowing();
    }


	private void createMenuDialog()
	{
		ArrayList<SmoothItem> ResultList = new ArrayList<SmoothItem>();
		// Positions are fixed: selectSmoothItem switches on these indices, and onPrepare relabels
		// index 3.
		ResultList.add(0,new SmoothItem(getString(R.string.txtDlgGenerate),getString(R.string.txtDlgGenerateDesc),R.drawable.main_gen,true));
		ResultList.add(1,new SmoothItem(getString(R.string.txtDlgRate),getString(R.string.txtDlgRateDesc),R.drawable.main_rate,true));
		ResultList.add(2,new SmoothItem(getString(R.string.txtDlgApp),getString(R.string.txtDlgAppDesc),R.drawable.main_apps,true));
		ResultList.add(3,new SmoothItem(getString(R.string.txtDlgRecord1),getString(R.string.txtDlgRecordDesc),R.drawable.main_record,true));
		m_MenuDialog = new SmoothMenuDialog(this,new OnSmoothDialogClick()
		{
			@Override
			public void onPrepare(ArrayList<SmoothItem> list)
			{
				// Updates the record item's label from the recorder state before the dialog is
				// shown; with no recorder, the label is left as built.
				if(m_App.m_Recorder!=null)
				{
					SmoothItem Item = list.get(3);
					if(m_App.m_Recorder.IsRecording()==false)
					{
						Item.Name = getString(R.string.txtDlgRecord1);
					}
					else
					{
						Item.Name = getString(R.string.txtDlgRecord2);
					}
				}
			}
			
			@Override
			public void selectSmoothItem(int Index)
			{
				switch(Index)
				{
					case 0:
					{
						m_App.Generate();
						break;
					}
					case 1:
					{
						try
						{
							// Same two-step approach as the advert screen: try the market: URI
							// first, then the web address if no app handles it.
							Uri goURL = Uri.parse("market://details?id=com.examplestudio.beatboxtechno1");
							Intent browserIntent = new Intent();
							browserIntent.setData(goURL);
							browserIntent.setAction(android.content.Intent.ACTION_VIEW);	
							startActivity(browserIntent);
						}
						catch(Exception ex)
						{
							try
							{
								Uri goURL = Uri.parse("https://play.google.com/store/apps/details?id=com.examplestudio.beatboxtechno1");
								Intent browserIntent = new Intent();
								browserIntent.setData(goURL);
								browserIntent.setAction(android.content.Intent.ACTION_VIEW);	
								startActivity(browserIntent);
							}
							catch(Exception ex2){}
							
						}
						break;
					}
					case 2:
					{
						Intent newWindow = new Intent();
						newWindow.setClass(ScreenMain.this, ScreenAdvert2.class);
						startActivity(newWindow);
						break;
					}
					case 3:
					{
						if(m_App.m_Recorder!=null)
						{
							if(m_App.m_Recorder.IsRecording()==false)
							{
								// A returned message is shown as a toast and the indicator is left
								// alone; otherwise the record indicator switches to its recording
								// look.
								String res = m_App.m_Recorder.recordStart();
								if(res!=null&&res!="")
								{
									Toast.makeText(ScreenMain.this,res,Toast.LENGTH_SHORT).show();
								}
								else
								{
									m_ImgRecord.setImageResource(R.drawable.sgnrecord);
									m_TextRecord.setTextColor(Color.GREEN);
								}
							}
							else
							{
								m_App.m_Recorder.recordStop();
								m_ImgRecord.setImageResource(R.drawable.sgnrecordnot);
								m_TextRecord.setTextColor(Color.RED);
							}
						}
						break;
					}
				}
			}
		},ResultList);
	}


	private void createExitDialog()
	{
		ArrayList<SmoothItem> ResultList = new ArrayList<SmoothItem>();
		ResultList.add(0,new SmoothItem(getString(R.string.txtDlgCollapse),getString(R.string.txtDlgCollapseDesc),R.drawable.main_record,true));
		ResultList.add(1,new SmoothItem(getString(R.string.txtDlgExit),getString(R.string.txtDlgExitDesc),R.drawable.main_exit,true));
		m_ExitDialog = new SmoothMenuDialog(this,new OnSmoothDialogClick()
		{
			@Override
			public void onPrepare(ArrayList<SmoothItem> list){}
			
			@Override
			public void selectSmoothItem(int Index)
			{
				switch(Index)
				{
					// Collapse only finishes the screen and leaves m_Playing true. Exit stops any
					// recording, clears m_Playing, and then finishes.
					case 0:
					{
						finish();
						break;
					}
					case 1:
					{
						if((m_App.m_Recorder!=null)&&(m_App.m_Recorder.IsRecording()==true))
						{
							m_App.m_Recorder.recordStop();
						}
						m_App.m_Playing = false;
						finish();
						break;
					}
				}
			}
		},ResultList);
	}

	
	private void adjustImageButtons()
	{
		// back button opens the exit dialog, settings button opens the menu dialog
		m_BackImg = (ImageView)findViewById(R.id.imgBack);
		m_SettImg = (ImageView)findViewById(R.id.imgSettings);
		
		m_BackImg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_ExitDialog.show();
			}
		});
		m_SettImg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_MenuDialog.show();
			}
		});
	}
	

	/**
	 * Polls connectivity every 15 s and hides the banner while offline. Banner calls are posted
	 * because views are touched only on the UI thread. The loop ends when onStop sets m_Pause and
	 * interrupts its sleep.
	 */
	private void createListenConnectThread()
	{
		m_ListenConnect = new Thread()
		{
			public void run()
			{
				while(m_App.m_Pause==false)
				{
					ConnectivityManager connmgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkinfo = connmgr.getActiveNetworkInfo();
					if(networkinfo==null||networkinfo.isConnected()==false)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								m_Banner.hideBanner();
							}	
						});
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								m_Banner.showBanner();
							}	
						});
					}
					try
					{
						sleep(15000);
					}
					catch(Exception ex2){ return; }
				}
			}
		};
		m_ListenConnect.start();
	}

	
	@SuppressLint("UseValueOf")
	private RelativeLayout[] createButtons(int Background,int Text,int Index)
	{
		// Each call builds exactly six buttons for one group.
		RelativeLayout[] result = new RelativeLayout[6];
		LinearLayout l;
		LinearLayout.LayoutParams p;
		TextView text;
		LayoutInflater inflater;
		// Landscape puts all six in one row at weight 0.2 each. Portrait uses two rows of three at
		// weight 0.4, with the top margin only on the first row.
		if(m_vertical==false)
		{
			int i;
    		l = new LinearLayout(this);
    		l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    		p = (LinearLayout.LayoutParams)l.getLayoutParams();
    		// Margins are in raw pixels and are not scaled by density.
    		p.topMargin = 8;
    		m_Host.addView(l);
			for(i=0;i<6;i++)
			{
				inflater = LayoutInflater.from(this);
				result[i] = (RelativeLayout)inflater.inflate(R.layout.itemsample,null);
				// Height is 64 dp converted to pixels, for example density 2.0 gives 128 px.
				result[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(64*m_density)));
				p = (LinearLayout.LayoutParams)result[i].getLayoutParams();
				p.weight = 0.2f;
				p.leftMargin = 3;
				p.rightMargin = 3;
				p.topMargin = 3;
				p.bottomMargin = 3;
				l.addView(result[i]);
				result[i].setBackgroundResource(Background);
				text = (TextView)result[i].findViewById(R.id.txtName);
				// The label shows the slot within the group, not the global index.
				text.setText(getString(Text)+" #"+i);
				// Stores the indicator at its global index, for example group 2, slot 4 gives
				// index 16.
				m_Pimps[Index*6+i] = (LinearLayout)result[i].findViewById(R.id.llPimp);
				// The tag carries the global index, which onClick reads back.
				result[i].setTag(new Integer(Index*6+i));
				result[i].setOnClickListener(this);
			}
		}
		else
		{
			for(int j=0;j<2;j++)
			{
	    		l = new LinearLayout(this);
	    		l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	    		p = (LinearLayout.LayoutParams)l.getLayoutParams();
	    		p.topMargin = (j==0)?(8):(0);
	    		m_Host.addView(l);
				for(int i=0;i<3;i++)
				{
					inflater = LayoutInflater.from(this);
					result[j*3+i] = (RelativeLayout)inflater.inflate(R.layout.itemsample,null);
					result[j*3+i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(64*m_density)));
					p = (LinearLayout.LayoutParams)result[j*3+i].getLayoutParams();
					p.weight = 0.4f;
					p.leftMargin = 3;
					p.rightMargin = 3;
					p.topMargin = 3;
					p.bottomMargin = 3;
					l.addView(result[j*3+i]);
					result[j*3+i].setBackgroundResource(Background);
					text = (TextView)result[j*3+i].findViewById(R.id.txtName);
					text.setText(getString(Text)+" #"+(j*3+i));
					m_Pimps[Index*6+j*3+i] = (LinearLayout)result[j*3+i].findViewById(R.id.llPimp);
					// Portrait index example: group 1, row j=1, column i=2 gives 6+3+2 = 11.
					result[j*3+i].setTag(new Integer(Index*6+j*3+i));
					result[j*3+i].setOnClickListener(this);
				}
			}
		}
		// All six are collected for loadComplete and disabled until then.
		for(int i=0;i<result.length;i++)
		{
			m_Buttons.add(result[i]);
			result[i].setEnabled(false);
		}
		return result;
	}
	
	
	private void setPimpsGlowing()
	{
		boolean Playing = false;
		for(int i=0;i<m_Pimps.length;i++)
		{
			// i/6 is the group and i%6 the slot, for example i=14 is group 2, slot 2, lit green
			// when m_Plays[2]==2. A group at -1 never matches, so all of its indicators turn red.
			if(m_App.m_Plays[i/6]==(i%6))
			{
				m_Pimps[i].setBackgroundResource(R.drawable.pimpgreen);
				Playing = true;
			}
			else
			{
				m_Pimps[i].setBackgroundResource(R.drawable.pimpred);
			}
		}
		// The play indicator is on if at least one group has a selection.
		if(Playing==true)
		{
			m_ImgPlay.setImageResource(R.drawable.sgnplay);
			m_TextPlay.setTextColor(Color.GREEN);
		}
		else
		{
			m_ImgPlay.setImageResource(R.drawable.sgnplaynot);
			m_TextPlay.setTextColor(Color.RED);
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		// Both keys are consumed with true, so Back opens the exit dialog instead of closing the
		// activity.
		switch(event.getKeyCode())
		{
			case KeyEvent.KEYCODE_MENU:
				m_MenuDialog.show();
				return true;
			case KeyEvent.KEYCODE_BACK:
				m_ExitDialog.show();
				return true;
			default:
				return super.onKeyDown(keyCode,event);
		}
	}


	@Override
	public void onClick(View v)
	{
		try
		{
			// Only sample buttons use this listener. A tag that isn't an Integer throws, and the
			// exception is swallowed.
			Integer n = (Integer)v.getTag();
			if(n!=null)
			{
				int index = n;
				int group = index/6;
				// Tapping a new slot selects it, and tapping the selected slot clears the group.
				// For example, index 13 is group 2, slot 1: if m_Plays[2] is already 1 it becomes
				// -1, otherwise it becomes 1.
				if((m_App.m_Plays[group]<0)||(m_App.m_Plays[group]!=(index%6)))
				{
					m_App.m_Plays[group] = index%6;
				}
				else
				{
					m_App.m_Plays[group] = -1;
				}
				setPimpsGlowing();
			}
		}
		catch(Exception ex){}
	}


	@Override
	public void pressChanged()
	{
		// Posted to the UI thread, because the caller may not be on it and setPimpsGlowing touches
		// views.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setPimpsGlowing();
			}	
		});
	}

	
	//Events
	@Override
	public void onStart()
	{
		super.onStart();
		m_App.BannerStart = true;
		// m_Pause must be cleared before the thread starts, or its loop condition would end it at
		// once.
		m_App.m_Pause = false;
		createListenConnectThread();
	}
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Ends the connectivity poll loop at once, so a quick restart runs only the new one.
		m_App.m_Pause = true;
		m_ListenConnect.interrupt();
	}


	@Override
	public void loadComplete()
	{
		// Only the first call enables the buttons, since m_Loaded is set inside the posted task.
		if(m_Loaded==false)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					for(int i=0;i<m_Buttons.size();i++)
					{
						m_Buttons.get(i).setEnabled(true);
					}
					m_Loaded = true;
				}
			});
		}
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// Keeps the StartApp ad object in step with the activity's resume and pause.
		startAppAd.onResume();
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		startAppAd.onPause();
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The application outlives this screen; the next ScreenMain registers itself in onCreate.
		if (m_App.m_PressChanged == this)
			m_App.m_PressChanged = null;
	}


}
