package board;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConverterTest {

	@Test
	void shipped_clip_and_rig_give_one_frame_per_tenth_of_a_second(@TempDir Path dir) throws Exception {
		Path rig = Files.copy(Path.of("data/kajirimushi.txt"), dir.resolve("rig.txt"));

		Converter.main(new String[]{rig.toString()});

		byte[] swf = Files.readAllBytes(dir.resolve("rig.swf"));
		int nbits = (swf[8] & 0xff) >> 3;
		int at = 8 + (5 + 4*nbits + 7) / 8 + 2;	// past the frame rect and the frame rate
		// the rig's last key point is at 1890 ms; 10 fps * 1890 / 1000 = 18
		assertEquals(18, (swf[at] & 0xff) | (swf[at+1] & 0xff) << 8);
	}
}
