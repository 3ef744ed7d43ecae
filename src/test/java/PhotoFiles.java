/*
 * Writes minimal test images. Tiff lays out a header at offset 0, IFD0 at 8, an optional GPS IFD
 * at 200, and values too long to fit in an entry from 400 onwards. The result is cut off at the
 * last byte written. Jpeg wraps optional Exif and XMP APP1 segments around a fixed SOF0 and SOS.
 * The static Free offset is reset by each Tiff call and moved forward by Ifd.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** テスト用の写真(TIFF・Exif/XMP付きJPEG)を書き出す */
class PhotoFiles
{
	/** IFDの1項目 */
	private record Field(int Tag, int Type, int Count, byte[] Value) {}

	/** IFDの外に置く値の次の位置 */
	private static int Free;

	/** TIFFを作る。IFD0に幅32・高さ16・撮影日時・XPタイトル・XPキーワード、GPS IFDに位置(負は南緯・西経)。nullとNaNの項目は書かない */
	static byte[] Tiff(ByteOrder Order, String Date, double Lat, double Long, String XPTitle, String XPKeys)
	{
		// Every structure must fit in 1024 bytes.
		ByteBuffer B = ByteBuffer.allocate(1024).order(Order);
		// "MM" or "II" sets the byte order, 42 is the TIFF marker, and 8 is the offset of IFD0.
		B.put((Order == ByteOrder.BIG_ENDIAN)? "MM".getBytes() : "II".getBytes()).putShort((short)42).putInt(8);
		Free = 400;
		List<Field> Ifd0 = new ArrayList<Field>();
		// Type 4 is a 4-byte LONG. Width 32 and height 16 are used only when the file is read as a
		// TIFF.
		Ifd0.add(new Field(0x0100, 4, 1, Ints(Order, 32)));
		Ifd0.add(new Field(0x0101, 4, 1, Ints(Order, 16)));
		// Type 2 is ASCII. "yyyy:MM:dd HH:mm:ss" is 19 characters plus a NUL, which makes 20.
		if (Date != null) Ifd0.add(new Field(0x0132, 2, 20, (Date + "\0").getBytes(StandardCharsets.US_ASCII)));
		if (XPTitle != null) Ifd0.add(Xp(0x9c9b, XPTitle));
		if (XPKeys != null) Ifd0.add(Xp(0x9c9e, XPKeys));
		// A NaN latitude writes no GPS IFD, and the longitude is then ignored.
		if (! Double.isNaN(Lat)) {
			// The GPS IFD is written before IFD0, so its rational values take the first
			// out-of-line space at 400.
			Ifd0.add(new Field(0x8825, 4, 1, Ints(Order, 200)));
			Ifd(B, 200, List.of(new Field(1, 2, 2, ((Lat < 0)? "S\0" : "N\0").getBytes()), new Field(2, 5, 3, Dms(Order, Lat)),
					new Field(3, 2, 2, ((Long < 0)? "W\0" : "E\0").getBytes()), new Field(4, 5, 3, Dms(Order, Long))));
		}
		Ifd(B, 8, Ifd0);
		// IFD0 holds at most six entries (2 + 6×12 + 4 = 78 bytes), so it ends well before the GPS
		// IFD at 200.
		return Arrays.copyOf(B.array(), Free);
	}

	/** JPEGを書き出す。TiffはExifのAPP1、XmpはXMPのAPP1(nullなら書かない)。SOF0は幅64・高さ48 */
	static File Jpeg(File Path, byte[] Tiff, String Xmp) throws IOException
	{
		ByteArrayOutputStream Out = new ByteArrayOutputStream();
		Out.write(new byte[] { (byte)0xff, (byte)0xd8 });
		if (Tiff != null) {
			ByteArrayOutputStream Exif = new ByteArrayOutputStream();
			// An Exif APP1 holds "Exif" and two NULs, then the TIFF data.
			Exif.write("Exif\0\0".getBytes());
			Exif.write(Tiff);
			Segment(Out, 0xe1, Exif.toByteArray());
		}
		// The XMP namespace and a NUL come before the XMP text.
		if (Xmp != null) Segment(Out, 0xe1, ("http://ns.adobe.com/xap/1.0/\0" + Xmp).getBytes(StandardCharsets.UTF_8));
		// Precision 8, height 48, width 64, then one component with sampling 0x11 and table 0.
		Segment(Out, 0xc0, new byte[] { 8, 0, 48, 0, 64, 1, 1, 0x11, 0 });
		// Only the SOS header follows; no scan data or end marker is written.
		Segment(Out, 0xda, new byte[] { 1, 1, 0, 0, 0x3f, 0 });
		Files.write(Path.toPath(), Out.toByteArray());
		return Path;
	}

	/** マーカーと長さを付けてセグメントを書く */
	static void Segment(ByteArrayOutputStream Out, int Marker, byte[] Data)
	{
		// The length counts its own two bytes and the data, but not the marker.
		int Length = Data.length + 2;
		Out.write(0xff);
		Out.write(Marker);
		Out.write(Length >> 8);
		Out.write(Length & 0xff);
		Out.writeBytes(Data);
	}

	/** IFDを書く。4バイトを超える値はIFDの外に置く */
	private static void Ifd(ByteBuffer B, int Pos, List<Field> Fields)
	{
		B.position(Pos);
		B.putShort((short)Fields.size());
		for (Field F : Fields) {
			B.putShort((short)F.Tag()).putShort((short)F.Type()).putInt(F.Count());
			// Values of up to 4 bytes sit in the entry itself, padded with zeros. For example,
			// "N\0" becomes N, NUL, 0, 0.
			if (F.Value().length <= 4) {
				B.put(Arrays.copyOf(F.Value(), 4));
			} else {
				B.putInt(Free);
				// An absolute put stores the value at Free without moving the entry position.
				B.put(Free, F.Value());
				Free += F.Value().length;
			}
		}
		// A next-IFD offset of 0 marks this IFD as the last.
		B.putInt(0);
	}

	/** Windowsの文字列タグ(UTF-16LE、0終端) */
	private static Field Xp(int Tag, String Text)
	{
		// Type 1 (BYTE) with a count equal to the byte length. "海" plus a NUL is 4 bytes and stays
		// in the entry; "タワー" is 8 bytes and goes out of line.
		byte[] Value = (Text + "\0").getBytes(StandardCharsets.UTF_16LE);
		return new Field(Tag, 1, Value.length, Value);
	}

	/** 度を度・分・秒(1/100)の有理数3つにする */
	private static byte[] Dms(ByteOrder Order, double Degree)
	{
		double Abs = Math.abs(Degree);
		int D = (int)Abs;
		int M = (int)((Abs - D) * 60);
		// Seconds are kept in hundredths. For 35.6586: D = 35, M = 39, S = round(0.516 × 6000) =
		// 3096, that is 30.96 s.
		int S = (int)Math.round(((Abs - D) * 60 - M) * 6000);
		return Ints(Order, D, 1, M, 1, S, 100);
	}

	/** 4バイト整数の並び */
	private static byte[] Ints(ByteOrder Order, int... Values)
	{
		ByteBuffer B = ByteBuffer.allocate(Values.length * 4).order(Order);
		for (int Value : Values) B.putInt(Value);
		return B.array();
	}
}
