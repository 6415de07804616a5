/*
 * Writes a 2 x 2 PNG, loads it through TextureLoader as BackgroundImage does, and checks it comes
 * back as GL_RGBA with the bottom row first.
 */
package plugin.texture;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextureLoaderTest {

	@Test
	void aPictureFileComesOutBottomRowFirstAsRGBA(@TempDir Path dir) throws Exception {
		// top row red, green; bottom row blue, white
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xff0000);
		image.setRGB(1, 0, 0x00ff00);
		image.setRGB(0, 1, 0x0000ff);
		image.setRGB(1, 1, 0xffffff);
		File file = dir.resolve("bg.png").toFile();
		ImageIO.write(image, "png", file);

		// as BackgroundImage.load_texture asks for it
		Texture texture = new TextureLoader(null).getTexture(file.getPath(), true);

		assertEquals(GL.GL_RGBA, texture.getGLFormat());
		ByteBuffer data = (ByteBuffer) texture.getTextureBuffer();
		byte[] bytes = new byte[data.remaining()];
		data.get(bytes);
		byte f = (byte) 255;
		// Four bytes per pixel, bottom row first: blue (0, 0, 255, 255), white, then red and
		// green, each with alpha 255.
		assertArrayEquals(new byte[] { 0, 0, f, f, f, f, f, f, f, 0, 0, f, 0, f, 0, f }, bytes);
	}
}
