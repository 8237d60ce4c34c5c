/*
 * Sets up app-wide sound playback: onCreate fills a SoundPool with 36 samples in six groups of six
 * on a loader thread, which then starts a player thread that runs a step, sleeps 1713 ms and
 * repeats. Each step lets the MusicGenerator rewrite m_Plays under m_Sync, calls the
 * OnPressedChanged listener, and plays the sample that m_Plays selects in each group. Generate
 * switches the generator on or off, and onTerminate stops the Recorder and releases the pool.
 */
package com.ralterel.beatboxtechno1;

import android.app.Application;
import android.media.AudioManager;
import android.media.SoundPool;

public class BeatApplication extends Application implements SoundPool.OnLoadCompleteListener
{
	private SoundPool m_Pool;
	private Thread m_Player;

	private int []m_Sounds;
	private int []m_Ressnd;
	public Recorder m_Recorder;

	public volatile boolean m_Pause;
	public volatile boolean m_Playing;
	public boolean LoadComplete;
	public boolean BannerStart;
	/**
	 * One slot per group, filled by MusicGenerator; a value v from 0 to 5 plays m_Sounds[k*6+v],
	 * and a negative value mutes group k. Example: m_Plays[2] = 4 plays m_Sounds[16], the fifth
	 * bass sample.
	 */
	public int []m_Plays;

	public MusicGenerator m_Generator;
	public OnPressedChanged m_PressChanged;
	/**
	 * Lock held while Handle runs and while Generate swaps m_Generator, so a step never sees the
	 * generator change halfway through.
	 */
	public Object m_Sync;

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		m_Playing = true;
		m_Pause = false;
		m_Sync = new Object();

		m_Generator = null;
		m_PressChanged = null;
		BannerStart = false;

		m_Recorder = new Recorder();

		// Инициализация звуков
		m_Pool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
	    m_Pool.setOnLoadCompleteListener(this);
	    m_Ressnd = new int[] {
	    		R.raw.drum01, R.raw.drum02, R.raw.drum03, R.raw.drum04, R.raw.drum05, R.raw.drum06,
	    		R.raw.clap01, R.raw.clap02, R.raw.clap03, R.raw.clap04, R.raw.clap05, R.raw.clap06, 
	    		R.raw.bass01, R.raw.bass02, R.raw.bass03, R.raw.bass04, R.raw.bass05, R.raw.bass06, 
	    		R.raw.hihat01, R.raw.hihat02, R.raw.hihat03, R.raw.hihat04, R.raw.hihat05, R.raw.hihat06, 
	    		R.raw.acid01, R.raw.acid02, R.raw.acid03, R.raw.acid04, R.raw.acid05, R.raw.acid06, 
	    		R.raw.speech01, R.raw.speech02, R.raw.speech03, R.raw.speech04, R.raw.speech05, R.raw.speech06 };
	    m_Sounds = new int[m_Ressnd.length];
	    // 36 samples at 6 per group gives six groups.
	    m_Plays = new int[m_Sounds.length/6];

	    // Поток воспроизведения звуков кнопок
	    m_Player = new Thread() 
	    {
			@Override
			public void run() 
			{
				boolean Play;

				while (true)
				{
					Play = false;
					 
					try
					{
						if (m_Playing)
						{
							if (!m_Pause)
							{
								synchronized(m_Sync)
								{
									if (m_Generator != null)
									{
										Play = true;
										m_Generator.Handle();
									}
								}
				
								// Called outside the lock and only on steps where the generator
								// ran; its exceptions are dropped.
								if (Play && m_PressChanged != null)
								{
									try
									{
										m_PressChanged.pressChanged();
									}catch (Exception e)
									{
									}
								}
									
								for (int k=0; k<m_Plays.length; k++)
								{
	            					if (m_Plays[k]>=0)
	            					{
										m_Pool.play(m_Sounds[k*6+m_Plays[k]], 1, 1, 0, 0, 1);
	            					}
								}
							}
						}else
						{
							// With m_Playing false, each step drops the generator and listener and
							// mutes every group.
							m_Generator = null;
							m_PressChanged = null;
							for (int k=0; k<m_Plays.length; k++)
								m_Plays[k] = -1;
						}
						
						// Сообщим главной активити что загрузили все звуки
						if (LoadComplete && m_PressChanged != null)
							m_PressChanged.loadComplete();
					}catch (Exception e)
					{
					}
					
			        try 
			        {
						Thread.sleep(1713);
					} catch (Exception e) 
					{
					}
				}
			}
	    };
	    m_Player.setPriority(8);
	    
	    // Все дорожки выключены. Muted before the loader thread starts, so the player never sees
	    // the zeroed array and plays the first sample of every group.
		for (int i=0; i<m_Plays.length; i++)
    		m_Plays[i] = -1;

	    // Поток загрузки звуков
		Thread thr = new Thread() 
		{
			@Override
			public void run() 
			{
				// load only queues decoding, so the player starts before the samples are ready;
				// LoadComplete marks when the last one finishes.
				for (int i=0; i<m_Ressnd.length; i++)
					m_Sounds[i] = m_Pool.load(BeatApplication.this, m_Ressnd[i], 0);
				
				// Старт воспроизведения
				m_Player.start();
			}
	    };
	    thr.start();
	}
	
	@Override
	public void onTerminate()
	{
		try
		{
			if (m_Recorder != null)
				m_Recorder.recordStop();
		}catch (Exception e)
		{
		}
		
		try
		{
			if (m_Pool != null)
				m_Pool.release();
		}catch (Exception e)
		{
		}
		
		super.onTerminate();
	}
	
	/**
	 * With no generator the player keeps playing whatever m_Plays last held, so turning generation
	 * off freezes the current pattern rather than silencing it.
	 */
	public void Generate()
	{
		synchronized(m_Sync)
		{
			if (m_Generator == null)
				m_Generator = new MusicGenerator(m_Plays);
			else
				m_Generator = null;
		}
	}
	
	public interface OnPressedChanged
	{
		public void pressChanged();
		public void loadComplete();
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) 
	{
		// Sample ids count from 1, so the last of the 36 loads is id m_Sounds.length (36); other
		// ids and the status are ignored.
		if (sampleId == m_Sounds.length)
		{
			LoadComplete = true;
			if (m_PressChanged != null)
				m_PressChanged.loadComplete();
		}
	}
}
