/*
 * Records stereo 16-bit PCM at 44100 Hz from the default input and saves it as a WAV file in
 * external storage. recordStart starts capture and a reader thread that appends raw data to a
 * temporary file until recordStop clears m_IsReading. The thread then writes a 44-byte header
 * sized from the byte count and copies the raw data after it. Close releases the AudioRecord,
 * after which recording cannot start again.
 */
package com.ralterel.beatboxtechno1;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class Recorder 
{
	private AudioRecord m_Recorder;
	/**
	 * Written by the caller's thread and read by the reader thread, hence volatile; the capture
	 * loop runs until it turns false.
	 */
	private volatile boolean m_IsReading = false;
	private int m_BuffSize = 0x10000;

	public Recorder()
	{
		createAudioRecorder();
	}
	
    private void createAudioRecorder()
    {
    	final int sampleRate = 44100; 
        final int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
        final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        
        int minInternalBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                channelConfig, audioFormat);
        
        // A non-positive size is an error code; m_Recorder then stays null, and recordStart fails
        // and returns its not-started message.
        if (minInternalBufferSize > 0) 
        {
            int internalBufferSize = minInternalBufferSize * 4;

            m_Recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate,
            		channelConfig, audioFormat, internalBufferSize);
        } 
    }
    
    public boolean IsRecording()
    {
    	return m_IsReading;
    }
    
    /**
     * Returns an empty string on success; on failure recordingState stays -1, so the result is the
     * not-started message even when an exception text was stored first.
     */
    public String recordStart() 
    {
    	int recordingState = -1;

    	String Result = "";

    	try
    	{
    		m_Recorder.startRecording();  
            recordingState = m_Recorder.getRecordingState();
        } catch (Exception ex) 
        {
        	Result = ex.toString();
        	Log.e("Record",ex.toString());
        }
    	
        if (recordingState == AudioRecord.RECORDSTATE_RECORDING)
        {
        	readStart();
        }
        else
        {
        	Result = "Recoding not started";  
        }

		return Result;
    }

    public void recordStop() 
    {
    	// Clearing the flag first lets the reader loop end on its next pass and go on to write the
    	// WAV.
    	readStop();
        m_Recorder.stop();
    }
    
	private void readStart()
	{
		m_IsReading = true;

        new Thread(new Runnable() 
        {
			@Override
			public void run() 
			{
		        // With no recorder the thread ends without creating any file.
		        if (m_Recorder != null) 
		        {
		            final byte[] myBuffer = new byte[m_BuffSize];
		            int readCount = 0;
		            int totalCount = 0;
		           
		            File sdCard = Environment.getExternalStorageDirectory();

		    		UUID uid = UUID.randomUUID();
		    	        		
		    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		    		formatter.setTimeZone(TimeZone.getDefault());
		    		long lCur = System.currentTimeMillis();
		    		Date dateCur = new Date(lCur);

		    		// Date with slashes turned into dashes, then hours, minutes and seconds
		    		// without zero padding, taken when the thread starts.
		    		String TempDate = formatter.format(dateCur).replace('/', '-') + 
		    			" " + dateCur.getHours() + "-" + dateCur.getMinutes() + "-" + dateCur.getSeconds();
		    		
		    		// Raw data goes to a randomly named temp file first because the header needs
		    		// the total byte count, known only when capture ends.
		    		File tempFile = new File(sdCard.getAbsolutePath() + "/" + uid.toString() + ".tmp");
		    		FileInputStream sin = null;
		    		FileOutputStream sout = null;
		    		FileOutputStream stream = null;

		    		try
		    		{
			            stream = new FileOutputStream(tempFile);
			            
			            while (m_IsReading) 
			            {
			            	// Zero or negative results, including error codes, are skipped, so
			            	// totalCount counts only bytes written.
			            	readCount = m_Recorder.read(myBuffer, 0, m_BuffSize);
			            	if (readCount > 0)
			            	{
			            		stream.write(myBuffer, 0, readCount);
			            		totalCount += readCount;
			            	}
			            }

			            stream.close();

			    		File wavFile = new File(sdCard.getAbsolutePath() + "/" + TempDate + " Acid.wav");
			    		
			            sin = new FileInputStream(tempFile);
			            sout = new FileOutputStream(wavFile);
			            
			            byte []header = new byte[44];
			            
			            // ChunkId = RIFF
			            header[0] = 'R'; header[1] = 'I'; header[2] = 'F'; header[3] = 'F';
			            
			            // ChunkSize
			            int dl = totalCount + 36; 	// 44[total header] - 8[не учитываются первые 2 поля]
			            // Fields are little-endian: totalCount 1000 gives dl 1036, stored as bytes
			            // 12, 4, 0, 0.
			            header[4] = (byte)(dl & 255);
			            header[5] = (byte)((dl >> 8) & 255);
			            header[6] = (byte)((dl >> 16) & 255);
			            header[7] = (byte)((dl >> 24) & 255);
			            
			            // Format = WAVE
			            header[8] = 'W'; header[9] = 'A'; header[10] = 'V'; header[11] = 'E';
			            
			            // Subchunk1ID = fmt
			            header[12] = 'f'; header[13] = 'm'; header[14] = 't'; header[15] = ' ';
			            
			            // Subchunk1Size = 16
			            header[16] = 16;
			            header[17] = 0;
			            header[18] = 0;
			            header[19] = 0;
			            
			            // AudioFormat = 1
			            header[20] = 1;
			            header[21] = 0;
			            
			            // NumChannels = STEREO (2)
			            header[22] = 2;
			            header[23] = 0;
			            
			            // SampleRate = 44100
			            header[24] = 68;
			            header[25] = -84;
			            header[26] = 0;
			            header[27] = 0;
			            
			            // ByteRate = SampleRate * NumChannels * BitsPerSample/8
			            dl = 44100 * 2 * 16 / 8;
			            // 2 channels of 2 bytes at 44100 Hz gives 176400, stored as 16, 177
			            // (signed byte -79), 2, 0.
			            header[28] = (byte)(dl & 255);
			            header[29] = (byte)((dl >> 8) & 255);
			            header[30] = (byte)((dl >> 16) & 255);
			            header[31] = (byte)((dl >> 24) & 255);
			            
			            // BlockAlign = NumChannels * BitsPerSample/8
			            header[32] = (byte)(2*16/8);
			            header[33] = 0;
			            
			            // BitsPerSample
			            header[34] = 16;
			            header[35] = 0;
			            
			            // Subchunk2ID
			            header[36] = 'd'; header[37] = 'a'; header[38] = 't'; header[39] = 'a'; 
			            
			            // Subchunk2Size			-- данные
			            dl = totalCount;
			            header[40] = (byte)(dl & 255);
			            header[41] = (byte)((dl >> 8) & 255);
			            header[42] = (byte)((dl >> 16) & 255);
			            header[43] = (byte)((dl >> 24) & 255);

			            // Header first, then the raw PCM copied unchanged behind it.
			            sout.write(header);
			            
			            while ((readCount = sin.read(myBuffer)) > 0) 
			            	sout.write(myBuffer, 0, readCount);

			            // завершаем чтение
			            sin.close();
			            sout.close();

			            // Reached only when the copy succeeds; after a failure the temp file keeps
			            // the recorded sound.
			            tempFile.delete();
		    		}catch (Exception e)
		    		{
		    			// Failures are only logged; the caller gets no signal, and no WAV may
		    			// exist.
		    			Log.e("Record", e.toString());
		    		}
		    		finally
		    		{
		    			// Closes what a failure left open; closing a closed stream does nothing.
		    			for (Closeable open : new Closeable[] {stream, sin, sout})
		    				try { if (open != null) open.close(); } catch (Exception e) {}
		    		}
		        }
			}
		}).start();
	}

	private void readStop()
	{
		m_IsReading = false;
	}
	
	/**
	 * Clears the flag so a running reader thread finishes, and releases the device; later
	 * recordStart calls fail on the null recorder and return the not-started message.
	 */
	public void Close()
	{
        m_IsReading = false; 
        if (m_Recorder != null)
        {
        	m_Recorder.release();
        	m_Recorder = null;
        }
	}
}
