/*
 * Keeps one shared background-music clip in static fields and reports the playing time from it. A
 * WAV file becomes the Clip through open_dialog or load_from_applet, and store_data reads the same
 * file again into the raw byte array data, which save_binary_data and load_binary_data write and
 * read as a plain byte file. start rewinds and plays the clip and records a wall-clock time, so
 * getFramePosition still returns elapsed milliseconds when no clip is loaded. play works apart
 * from these: it opens BGM.wav as a clip of its own, which stop does not reach.
 */
package board;

import java.awt.FileDialog;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

public class BGM{

    /**
     * Raw frame bytes of the last file read, in the order the audio stream delivered them; null
     * until store_data or load_binary_data sets it.
     */
    public static byte[] data;
    public static int freq = 22050;

    /**
     * Wall-clock milliseconds recorded by start; getFramePosition uses it only while clip is null.
     */
    static long start_time;

    /**
     * The clip that start, stop and getFramePosition act on; null until a load assigns it, and
     * again after clear.
     */
    public static Clip clip;

    static void stop()
    {
	// With no clip, stopping does nothing.
	if (clip == null)
	    return;
	clip.stop();
    }

    static void open_dialog()
    {
	// A cancelled dialog gives null and leaves the current clip and data as they were.
	String filename = Main.file_dialog("Load BGM", FileDialog.LOAD, ".\\data\\", "*.wav");
	if (filename == null)
	    return;
	try{
	    AudioInputStream audioStream = AudioSystem.getAudioInputStream(new File(filename));
	    AudioFormat format = audioStream.getFormat();
	    DataLine.Info info = new DataLine.Info(Clip.class, format);
	    clip = (Clip)AudioSystem.getLine(info);
	    clip.open(audioStream);

	    // The clip has consumed audioStream, so store_data opens a second stream on the file to
	    // copy the bytes.
	    store_data(filename);

	}
	catch(Exception e){
	    e.printStackTrace();
	}
    }

    static void store_data(String filename)
    {
	try{
	    AudioInputStream audioStream = AudioSystem.getAudioInputStream(new File(filename));
	    AudioFormat format = audioStream.getFormat();

	    // getFrameLength is a frame count and a frame holds every channel; 100 frames of 16-bit
	    // stereo audio give 400 bytes.
	    int length = (int)audioStream.getFrameLength();
	    // If the stream reports an unknown length (-1), the array size is negative, and the
	    // exception is caught and printed with data left unchanged.
	    data = new byte[(length)*format.getFrameSize()];
	    // A single read may return fewer bytes than asked, so it reads until data is full.
	    new DataInputStream(audioStream).readFully(data);
	    audioStream.close();
	}
	catch(Exception e){
	    e.printStackTrace();
	}
    }

    static void load_binary_data(String file)
    {
       // Bytes are gathered one at a time into a list because the file length isn't asked for; the
       // end of the file shows up only as an EOFException.
       ArrayList temp_data = new ArrayList();
       DataInputStream dis;

       try{
             dis = new DataInputStream(new FileInputStream(file));

             byte d;
             try{
                  while(true)
                  {
                    d = dis.readByte();
                    temp_data.add(new Byte(d));
                  }
             }catch(EOFException eof){
                System.out.println("EOF reached ");
                dis.close();
             }

       }catch(IOException ioe){
             // If the file can't be opened, nothing is read and data becomes an empty array below;
             // an error partway through keeps the bytes read so far.
             System.out.println("IO error: " + ioe);
       }

       BGM.data = new byte[temp_data.size()];
       for (int i = 0; i < temp_data.size(); i++)
	   BGM.data[i] = ((Byte)temp_data.get(i)).byteValue();
    }

    static void play()
    {
       try{
       	 // The path is relative to the working directory, not the data folder that the dialog
       	 // opens in.
       	 File soundFile = new File("BGM.wav");
         AudioInputStream audioStream = AudioSystem.getAudioInputStream(soundFile);
         AudioFormat format = audioStream.getFormat();
         DataLine.Info info = new DataLine.Info(Clip.class, format);

         // This clip is not stored in the clip field, so stop, start and getFramePosition never
         // act on it.
         Clip audioClip = (Clip)AudioSystem.getLine(info);
         System.out.println("" + audioClip.getFramePosition());

         audioClip.open(audioStream);
         audioClip.start();
       }
       catch(Exception e){
          e.printStackTrace();
       }
    }



    static void save_binary_data(String file)
     {
        DataOutputStream ds;
        try{
              ds = new DataOutputStream(new FileOutputStream(file));
              // data must already be set; a null array throws NullPointerException, which the
              // IOException catch does not cover.
              for (int i = 0; i < data.length; i++)
              {
                    ds.writeByte(data[i]);
              }
              ds.flush();
              ds.close();
        }catch(IOException ioe){
             System.out.println("IO error: " + ioe);
        }
    }

    static void start()
    {
	// The time is recorded even with no clip, so getFramePosition can count from this moment.
	start_time = System.currentTimeMillis();
	if (clip == null)
	    return;
	// Rewinding first makes every start play from the beginning instead of resuming.
	clip.setFramePosition(0);
	clip.start();
    }

    /**
     * Returns the playing position in milliseconds; with no clip it is wall-clock time since
     * start, and when the clip has stopped it is the clip's length.
     */
    static int getFramePosition()
    {
	if (clip == null)
	    return (int)(System.currentTimeMillis() - start_time);

	if (!clip.isRunning())
	    return (int)(clip.getMicrosecondLength() / 1000);

	// Frames divided by frames per second give seconds; frame 44100 at 22050 frames per second is
	// 2.0 s, returned as 2000.
	return (int)(1.0 * clip.getFramePosition() / clip.getFormat().getFrameRate() * 1000.0);
    }

    static void clear()
    {
	// Only the reference is dropped: the clip is neither stopped nor closed here, and
	// getFramePosition switches to wall-clock time.
	clip = null;
    }

    static void load_from_applet(String file)
    {
	try{
	    AudioInputStream audioStream = AudioSystem.getAudioInputStream(new File(file));
	    AudioFormat format = audioStream.getFormat();
	    DataLine.Info info = new DataLine.Info(Clip.class, format);
	    clip = (Clip)AudioSystem.getLine(info);
	    clip.open(audioStream);

	    store_data(file);
            // On top of opening the clip, this overload stores the samples and writes them to a
            // fixed file under data, which load_binary_data can read back later.
            save_binary_data("data/kajirimushi.dat");

	}
	catch(Exception e){
	    e.printStackTrace();
	}
    }

    static void load_from_applet(URL url)
    {
	try{
	    // Unlike the file overload, this one sets only clip and leaves data unchanged.
	    AudioInputStream audioStream = AudioSystem.getAudioInputStream(url);
	    AudioFormat format = audioStream.getFormat();
	    DataLine.Info info = new DataLine.Info(Clip.class, format);
	    clip = (Clip)AudioSystem.getLine(info);
	    clip.open(audioStream);
	}
	catch(Exception e){
	    e.printStackTrace();
	}
    }

}
