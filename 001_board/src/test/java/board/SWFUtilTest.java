package board;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SWFUtilTest {

	/** SWF fields: bit fields from the high bit down, integers little-endian and byte-aligned. */
	static class Bits {
		final byte[] b;
		int pos;
		Bits(byte[] b){ this.b = b; }
		/**
		 * Reads n bits from the high bit down; pos counts bits. With b[0] = 0xA0, u(3) gives 0b101
		 * = 5.
		 */
		long u(int n){
			long v = 0;
			for(int i=0;i<n;i++,pos++) v = (v<<1) | ((b[pos>>3]>>(7-(pos&7)))&1);
			return v;
		}
		/**
		 * Sign-extends n bits: bits 111 from s(3) give -1.
		 */
		int s(int n){ return n == 0 ? 0 : (int)(u(n) << (64-n) >> (64-n)); }
		long le(int bytes){
			// Rounds pos up to a byte boundary, e.g. 13 to 16.
			pos = (pos+7) & ~7;
			long v = 0;
			for(int i=0;i<bytes;i++) v |= u(8) << (8*i);
			return v;
		}
		/** xmin, xmax, ymin, ymax */
		int[] rect(){
			pos = (pos+7) & ~7;
			int n = (int)u(5);
			return new int[]{s(n), s(n), s(n), s(n)};
		}
	}

	@Test
	void store_writes_header_frames_and_shape_bounds() throws Exception {
		ArrayList square = new ArrayList();
		square.add(new Vertex2D(10, 10));
		square.add(new Vertex2D(30, 10));
		square.add(new Vertex2D(30, 30));
		square.add(new Vertex2D(10, 30));
		ArrayList line = new ArrayList();
		line.add(new Vertex2D(10, 40));
		line.add(new Vertex2D(50, 40));
		ArrayList visuals = new ArrayList();
		visuals.add(new Area(square, Color.red));
		visuals.add(new Stroke(line, 2.0, Color.black));
		Record record = new Record();
		record.addVisuals(visuals);
		ArrayList frame = new ArrayList();
		frame.add(record);
		List[] records = {frame, frame};

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SWFUtil.store(records, out, new Rectangle(0, 0, 100, 80), 10, false);
		byte[] swf = out.toByteArray();

		Bits in = new Bits(swf);
		assertEquals("FWS", new String(swf, 0, 3, "US-ASCII"));
		// Past the 3-byte signature, 24 bits.
		in.pos = 24;
		assertEquals(5, in.le(1));
		assertEquals(swf.length, in.le(4));
		// 20 twips a pixel: 100 x 20 = 2000, 80 x 20 = 1600.
		assertArrayEquals(new int[]{0, 2000, 0, 1600}, in.rect());	// 100 x 80 px in twips
		assertEquals(10 << 8, in.le(2));	// 10.0 as 8.8
		// Two frames, one for each entry in records.
		assertEquals(2, in.le(2));

		ArrayList codes = new ArrayList();
		int[] bounds = null;
		int code;
		do{
			int head = (int)in.le(2);
			// A tag header holds the code in its upper 10 bits and the length in the lower 6.
			code = head >> 6;
			// 63 means a 4-byte length follows.
			int len = (head & 63) == 63 ? (int)in.le(4) : head & 63;
			// The end is taken before reading the body, so the skip below covers any unread part.
			int end = in.pos + len*8;
			codes.add(code);
			// Only the first shape's bounds are read, after its 2-byte id.
			if(code == 32 && bounds == null){
				in.le(2);
				bounds = in.rect();
			}
			in.pos = end;
		}while(code != 0);
		// The End tag must finish exactly at the file's end.
		assertEquals(swf.length*8, in.pos);
		// SetBackgroundColor, DefineShape3 (colours with alpha), PlaceObject2, ShowFrame;
		// DoAction (stop), RemoveObject2 of the first frame's shape, DefineShape3, PlaceObject2, ShowFrame; End.
		assertEquals(List.of(9, 32, 26, 1, 12, 28, 32, 26, 1, 0), codes);
		// From the origin to the line x 200..1000 at y 800, widened by half its 4 px (80 twip) width.
		assertArrayEquals(new int[]{-40, 1040, -40, 840}, bounds);
	}
}
