/*
 * Produces a random six-track pattern by writing sample choices into the caller's m_Plays array,
 * where -1 mutes a track; the constructor picks fixed clap and bass samples and a drum half, then
 * each Handle call rerolls some tracks by chance.
 */
package com.ralterel.beatboxtechno1;

import java.util.Random;

public class MusicGenerator  
{
	private Random m_Rnd;
	
	private int m_Drum;
	private int m_Clap;
	private int m_DrumNumber;
	private int m_ClapNumber;
	private int m_Bass;
	private int m_BassNumber;
	private int m_Hit;
	private int m_Acid;
	private int m_Speech;
	
	private int []m_Plays;
	
	public MusicGenerator(int []Plays)
	{
		m_Rnd = new Random();
		m_Plays = Plays;

		m_Drum = m_Rnd.nextInt(2);
		// Drum choices stay in one half: m_Drum 1 and a roll of 2 give sample 5.
		m_DrumNumber = m_Rnd.nextInt(3) + m_Drum * 3;
		m_Clap = m_Rnd.nextInt(6);
		m_ClapNumber = m_Clap;
		m_Bass = m_Rnd.nextInt(6);
		m_BassNumber = m_Bass;
		m_Hit = m_Rnd.nextInt(7) - 1;
		m_Acid = m_Rnd.nextInt(7) - 1;
		
		Handle();  
	}
	
	public void Handle()
	{
		if (m_Rnd.nextInt(8) == 0)
		{
			m_DrumNumber = m_Rnd.nextInt(4) - 1;
			if (m_DrumNumber >= 0)
				m_DrumNumber += m_Drum * 3;
		}

		if (m_Rnd.nextInt(5) == 0)
		{
			if (m_ClapNumber < 0)
				m_ClapNumber = m_Clap;
			else
				m_ClapNumber = -1;
		}

		if (m_Rnd.nextInt(5) == 0)
		{
			if (m_BassNumber < 0)
				m_BassNumber = m_Bass;
			else
				m_BassNumber = -1;
		}
		
		if (m_Rnd.nextInt(5) == 0)
			m_Hit = m_Rnd.nextInt(7) - 1;
		if (m_Rnd.nextInt(6) == 0)
			m_Acid = m_Rnd.nextInt(7) - 1;
		if (m_Rnd.nextInt(3) == 0)
			m_Speech = m_Rnd.nextInt(7) - 1;
		
		// If every track came out muted, acid gets 0 to 5, so a step is never silent.
		if (m_DrumNumber < 0 && m_ClapNumber < 0 && 
			m_BassNumber < 0 && m_Hit < 0 && 
			m_Acid < 0 && m_Speech < 0)
			m_Acid = m_Rnd.nextInt(6);
		
		m_Plays[0] = m_DrumNumber;
		m_Plays[1] = m_ClapNumber;
		m_Plays[2] = m_BassNumber;
		m_Plays[3] = m_Hit;
		m_Plays[4] = m_Acid;
		m_Plays[5] = m_Speech;
	}
}
