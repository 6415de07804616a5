/*
 * Plays a sound resource found relative to Main, caching each clip by filename; a load failure
 * prints the trace, plays nothing and caches nothing.
 */
package board;

import java.applet.Applet;
import java.applet.AudioClip;
import java.util.Hashtable;

public class Sound{
    static Hashtable hashtable = new Hashtable();

    static void play(String filename){
	AudioClip audioClip = (AudioClip)hashtable.get(filename);
	if(audioClip == null){
	    try{
		audioClip = Applet.newAudioClip(Main.class.getResource(filename));
	    }catch(Exception e){
		e.printStackTrace();
		return;
	    }
	    hashtable.put(filename, audioClip);
	}
	audioClip.play();
    }

}
