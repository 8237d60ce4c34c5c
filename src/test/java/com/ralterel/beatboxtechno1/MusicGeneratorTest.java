/*
 * Drives fifty fresh MusicGenerators through 200 Handle steps each, checking that every slot stays
 * between -1 and 5, that some slot is always set, and that slot 0 keeps to one half of its range.
 */
package com.ralterel.beatboxtechno1;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MusicGeneratorTest
{
	@Test
	public void picksStayInRangeDrumsInOneHalfAndNeverAllMuted()
	{
		for (int run = 0; run < 50; run++)
		{
			int[] plays = new int[6];
			MusicGenerator generator = new MusicGenerator(plays);
			int half = -1;
			for (int step = 0; step < 200; step++)
			{
				if (plays[0] >= 0 && half < 0)
					half = plays[0] / 3;
				assertTrue(plays[0] == -1 || plays[0] / 3 == half);
				boolean any = false;
				for (int p : plays)
				{
					assertTrue(p >= -1 && p <= 5);
					any |= p >= 0;
				}
				assertTrue(any);
				generator.Handle();
			}
		}
	}
}
