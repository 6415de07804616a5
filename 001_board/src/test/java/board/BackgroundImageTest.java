package board;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackgroundImageTest {

	@Test
	void loadTextureUploadsTheFileBottomRowFirstAsRGBA(@TempDir Path dir) throws Exception {
		// top row red, green; bottom row blue, white
		BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xff0000);
		image.setRGB(1, 0, 0x00ff00);
		image.setRGB(0, 1, 0x0000ff);
		image.setRGB(1, 1, 0xffffff);
		File file = dir.resolve("bg.png").toFile();
		ImageIO.write(image, "png", file);

		// a GL that keeps what glTexImage2D is given
		Object[][] upload = new Object[1][];
		GL gl = (GL) Proxy.newProxyInstance(GL.class.getClassLoader(), new Class[] { GL.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glTexImage2D")) upload[0] = args;
					return null;
				});

		BackgroundImage.request_load_texture(file.getPath());
		BackgroundImage.load_texture(gl);

		// target, level, internal format, width, height, border, format, type
		Object[] args = upload[0];
		assertArrayEquals(new Object[] { GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, 2, 2, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE },
				java.util.Arrays.copyOf(args, 8));
		ByteBuffer data = (ByteBuffer) args[8];
		byte[] bytes = new byte[data.remaining()];
		data.get(bytes);
		byte f = (byte) 255;
		assertArrayEquals(new byte[] { 0, 0, f, f, f, f, f, f, f, 0, 0, f, 0, f, 0, f }, bytes);
	}
}
