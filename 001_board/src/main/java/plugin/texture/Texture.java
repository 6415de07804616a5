package plugin.texture;

import java.nio.Buffer;

/**
 * Pixels ready for glTexImage2D: width x height texels of GL_UNSIGNED_BYTE components in the
 * getGLFormat() layout (GL_RGB or GL_RGBA), rows packed without padding.
 */
public class Texture {
	int glFormat;
	int width;
	int height;
	/**
	 * Holds width * height * 3 (RGB) or 4 (RGBA) bytes, at position 0.
	 */
	Buffer buffer;

	Texture(int glFormat, int width, int height, Buffer buffer) {
		this.glFormat = glFormat;
		this.width = width;
		this.height = height;
		this.buffer = buffer;
	}

	public int getGLFormat() {
		return glFormat;
	}

	public int getImageWidth() {
		return width;
	}

	public int getImageHeight() {
		return height;
	}

	public Buffer getTextureBuffer() {
		return buffer;
	}
}
