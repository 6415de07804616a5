/*
 * Writes 100 frames of 16-bit stereo sound to a WAVE file in a JUnit temporary directory, loads it
 * with BGM.store_data, and checks that the static BGM.data array then holds every sample byte in
 * order.
 */
package board;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BGMTest {

	@Test
	void storeDataKeepsEverySampleOfAStereoFile(@TempDir File dir) throws Exception {
		// 100 frames of 16-bit stereo: 400 bytes
		byte[] samples = new byte[400];
		// Each byte takes its own index, wrapping past 127, so any dropped, doubled or swapped
		// byte makes the arrays differ.
		for (int i = 0; i < samples.length; i++) samples[i] = (byte) i;
		AudioFormat format = new AudioFormat(22050, 16, 2, true, false);
		File file = new File(dir, "stereo.wav");
		// 100 frames of 4 bytes each (2 channels of 2 bytes) cover all 400 bytes.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, 100),
				AudioFileFormat.Type.WAVE, file);

		BGM.store_data(file.getPath());

		assertArrayEquals(samples, BGM.data);
	}
}
