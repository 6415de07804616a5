package plugin.texture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;

/**
 * Turns pictures into Texture data for glTexImage2D. isOK tells whether the last getTexture
 * succeeded; the callers upload the data only then.
 */
public class TextureLoader {
	boolean ok;

	public TextureLoader(GL gl) {
	}

	public boolean isOK() {
		return ok;
	}

	/**
	 * Reads a picture file (a path as the file dialogs give it, or relative to the working
	 * directory). Its rows are stored bottom row first, so texture coordinate t = 0 is the bottom
	 * of the picture and t = 1 its top, as BackgroundImage, GLButton and ImageGroup map them.
	 * A file that cannot be read gives null and isOK() false.
	 */
	public Texture getTexture(String filename, boolean alpha) {
		// Reset first, so any failure leaves isOK() false.
		ok = false;
		BufferedImage image;
		try {
			image = loadImage(filename);
		} catch (IOException e) {
			System.out.println("TextureLoader: " + filename + ": " + e);
			return null;
		}
		if (image == null) {
			System.out.println("TextureLoader: " + filename + ": not a readable image");
			return null;
		}
		Texture texture = convert(image, alpha, true);
		ok = true;
		return texture;
	}

	/**
	 * Keeps the image's own row order, row 0 first, as Message maps it (t = 0 is the image's top
	 * row).
	 */
	public Texture getTexture(BufferedImage image, boolean alpha) {
		Texture texture = convert(image, alpha, false);
		ok = true;
		return texture;
	}

	// null when the file holds no image ImageIO can read
	public BufferedImage loadImage(String filename) throws IOException {
		return ImageIO.read(new File(filename));
	}

	/**
	 * alpha true gives GL_RGBA with the image's alpha (opaque images get 255); false gives GL_RGB
	 * and drops it.
	 */
	static Texture convert(BufferedImage image, boolean alpha, boolean bottom_up) {
		int w = image.getWidth();
		int h = image.getHeight();
		int components = alpha ? 4 : 3;
		ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * components);
		for (int row = 0; row < h; row++) {
			// bottom_up puts the image's last row first in the buffer.
			int y = bottom_up ? h - 1 - row : row;
			for (int x = 0; x < w; x++) {
				// getRGB gives packed ARGB, so opaque images give alpha 255.
				int argb = image.getRGB(x, y);
				buffer.put((byte) (argb >> 16));
				buffer.put((byte) (argb >> 8));
				buffer.put((byte) argb);
				if (alpha)
					buffer.put((byte) (argb >>> 24));
			}
		}
		// The limit becomes the bytes written and the position 0. A 2 by 2 RGBA image gives 16
		// bytes.
		buffer.flip();
		return new Texture(alpha ? GL.GL_RGBA : GL.GL_RGB, w, h, buffer);
	}
}
