/*
 * Reads the shooting date, GPS position, pixel size, orientation, title and keyword tags from a
 * JPEG or bare TIFF file, using one RandomAccessFile opened by the constructor. getFileInfo checks
 * the first two bytes and either goes straight to ReadTiff or walks JPEG markers in ReadJpeg.
 * ReadJpeg hands APP1 segments to ReadAPP1, which dispatches to the Exif path (ReadTiff, ReadIFD,
 * ReadField, recursing into sub-IFDs) or the XMP path (ReadTitle, ReadTags). All parsing shares
 * the file pointer, TiffHeaderPos and the byte-order reader ReadV, so each field read must leave
 * the pointer at the next entry. getFileInfo closes the file, so a second call returns false; the
 * getters, MatchCondTag and getTagString only read the fields it filled.
 */
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class FileInfo {
	/**
	 * Tag number that supplied the date; 0 means no date was parsed, and getYMDHMSStr then returns
	 * "".
	 */
	private short YMDtag = 0;
	private int Year, Mon, Day;
	private int Hour, Minute, Second;
	/**
	 * Incremented once per GPS latitude or longitude value read; any nonzero value makes
	 * getLatDMSStr and getLongDMSStr format a value.
	 */
	private int CoodValid = 0;
	private char LatRef;
	private double LatDMS;
	private char LongRef;
	private double LongDMS;
	private File FilePath;
	/**
	 * Stays null when the path is null or opening fails, which isValid reports.
	 */
	private RandomAccessFile JpegFile = null;
	private int Orientation;
	/**
	 * Filled from TIFF tags 0x0100/0x0101 or the JPEG SOF0 frame; the Exif-IFD values in
	 * ExifLines/ExifWidth take priority in getLines/getWidth.
	 */
	private int Lines, Width;
	/**
	 * Position of a segment's length field, whose value counts its own two bytes, so App1Pos +
	 * App1Size is where the next marker starts; SOF0 handling reuses both fields.
	 */
	private long App1Pos;
	private int  App1Size;
	/**
	 * File position of the byte-order mark; every IFD and value offset is added to it.
	 */
	private long TiffHeaderPos;
	/**
	 * The two byte-order bytes read as one char: 0x4949 is little endian, 0x4d4d is big endian.
	 */
	private char TiffEndian;
	private ReadValue ReadV;
	private int ExifLines, ExifWidth;
	private String XPTitle;
	private List<String> XPKeyWords;
	private String Title;
	/**
	 * TagList comes from XMP keywords; FoundTags is set by MatchCondTag to whichever list matched.
	 */
	private List<String> TagList;
	private List<String> FoundTags;

	enum SegmentType {OTHER, APP0, EXIF, XMP, SOS};


	// 撮影日時を取得したTag
	short    getYMDtag() { return YMDtag; }

	// Exifから取得した撮影年
	int		getYear() { return Year; }
	// Exifから取得した撮影月
	int	    getMon() { return Mon; }
	// Exifから取得した撮影日
	int		getDay() { return Day; }

	// Exifから取得した経緯度DMS(度分秒)の有効有無
	int     getCoodValid() { return CoodValid; }

	// 経緯度の向き
	char	getLatRef() { return LatRef; }
	// Exifから取得した経緯度DMS(度分秒)
	double  getLatDMS() { return LatDMS; }
	// 経緯度の向き
	char	getLongRef() { return LongRef; }
	// Exifから取得した経緯度DMS(度分秒)
	double  getLongDMS() { return LongDMS; }
	// 南緯を負にした緯度(10進の度)
	double  getLatitude() { return (LatRef == 'S')? -LatDMS : LatDMS; }
	// 西経を負にした経度(10進の度)
	double  getLongtitude() { return (LongRef == 'W')? -LongDMS : LongDMS; }
	// 縦方向pixcel数
	int		getLines() { return (ExifLines != 0)? ExifLines : Lines;}
	// 横方向pixcel数
	int		getWidth() { return (ExifWidth != 0)? ExifWidth : Width;}

	// Exifから取得した表示の方向
	int     getOrientation() { return Orientation; }

	// constructor
	FileInfo(File path) {
		if (path != null) {
			FilePath = path;
			try {
				JpegFile = new RandomAccessFile(FilePath, "r");
			} catch (final IOException e) {
			}
		}
	}
	// Endian依存読み出しのinterface
	private abstract class ReadValue {
		/**
		 * Each read maps an IOException, end of file included, to zero, so parsing carries on with
		 * zero values instead of stopping.
		 */
		private byte Read1(){
			try {
				return JpegFile.readByte();
			} catch (final IOException e) {
				return 0;
			}
		}
		abstract protected short Read2();
		abstract protected int Read4();
		abstract protected long Read8();
		abstract protected float Readf();
		abstract protected double Readd();
	}

	//Big Endianのclass
	private class ReadValueB extends ReadValue {
		@Override
		protected  short Read2(){
			try {
				return JpegFile.readShort();
			} catch (final IOException e) {
				return 0;
			}
		}
		@Override
		protected int Read4(){
			try {
				return JpegFile.readInt();
			} catch (final IOException e) {
				return 0;
			}
		}
		@Override
		protected long Read8() {
			try {
				return JpegFile.readLong();
			} catch (final IOException e) {
				return 0;
			}
		}
		@Override
		protected  float Readf() {
			try {
				return JpegFile.readFloat();
			} catch (final IOException e) {
				return 0.0f;
			}
		}
		@Override
		protected double Readd() {
			try {
				return JpegFile.readDouble();
			} catch (final IOException e) {
				return 0.0;
			}
		}
	}

	//Little Endianのclass
	private class ReadValueL extends ReadValue {
		@Override
		protected short Read2(){
			try {
				// RandomAccessFile always reads big endian, so little-endian values are
				// byte-reversed afterwards.
				return Short.reverseBytes(JpegFile.readShort());
			} catch (final IOException e) {
				return 0;
			}
		}
		@Override
		protected int Read4() {
			try {
				return Integer.reverseBytes(JpegFile.readInt());
			} catch (final IOException e) {
				return 0;
			}
		}
		@Override
		protected long Read8() {
			try {
				return Long.reverseBytes(JpegFile.readLong());
			} catch (final IOException e) {
				return 0;
			}
		}
		@Override
		protected  float Readf() {
			final byte[] b = new byte[4];
			try {
				JpegFile.read(b);
				// Assembles the bytes least significant first; for example, bytes 00 00 80 3F give
				// bits 0x3F800000, which is 1.0f.
				final int i = ((b[3] & 0xFF) << 24) | ((b[2] & 0xFF) << 16) |
						((b[1] & 0xFF) <<  8) | (b[0] & 0xFF) ;
				return Float.intBitsToFloat(i);
			} catch (final IOException e) {
				return 0.0f;
			}
		}
		@Override
		protected double Readd() {
			final byte[] b = new byte[8];
			try {
				JpegFile.read(b);
				// Same least-significant-first assembly, widened to eight bytes for a double.
				final long l = ((long)(b[7] & 0xFF) << 56) | ((long)(b[6] & 0xFF) << 48) |
						((long)(b[5] & 0xFF) << 40) | ((long)(b[4] & 0xFF) << 32) |
						((long)(b[3] & 0xFF) << 24) | ((b[2] & 0xFF) << 16) |
						((b[1] & 0xFF) <<  8) | (b[0] & 0xFF) ;
				return Double.longBitsToDouble(l);
			} catch (final IOException e) {
				return 0.0;
			}
		}
	}

	boolean isValid() {
		if (JpegFile == null) {
			return false;
		} else {
			return true;
		}
	}

	private void ReadTitle(final String XMPStr) {
		final String TitleStart =   "<dc:title>";
		final String TitleStrStart = "<rdf:li xml:lang=\"x-default\">";
		final String TitleStrEnd = "</rdf:li>";
		final String TitleEnd = "</dc:title>";

		int ix, endix;
		// Looks for the x-default rdf:li inside the first dc:title; for example,
		// <dc:title><rdf:Alt><rdf:li xml:lang="x-default">Sunset</rdf:li> gives "Sunset". If any
		// marker is missing, Title stays null.
		ix = XMPStr.indexOf(TitleStart);
		if (ix < 0) return;

		ix += TitleStart.length();
		endix = XMPStr.indexOf(TitleEnd, ix);
		// The "<= ix" test also rejects -1 (not found).
		if (endix <= ix) return;

		ix = XMPStr.indexOf(TitleStrStart, ix);
		if (ix <= 0 || endix <= ix) return;

		ix += TitleStrStart.length();
		endix = XMPStr.indexOf(TitleStrEnd, ix);
		if (endix <= ix) return;

		this.Title = XMPStr.substring(ix, endix);
	}

	private void ReadTags(final String XMPStr) {
		final String KYStringStart = "<MicrosoftPhoto:LastKeywordXMP>";
		final String KYListStart = "<rdf:Bag xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">";
		final String KYWordStart = "<rdf:li>";
		final String KYWordEnd = "</rdf:li>";
		final String KYListEnd = "</rdf:Bag>";

		int ix, endix, endmarkix;

		// Only keywords inside a MicrosoftPhoto:LastKeywordXMP bag are read, and the bag's opening
		// tag must match this exact namespace-declaring string.
		ix = XMPStr.indexOf(KYStringStart);
		if (ix < 0) return;

		ix = XMPStr.indexOf(KYListStart, ix + KYStringStart.length());
		if (ix < 0) return;

		endix = XMPStr.indexOf(KYListEnd, ix + KYListStart.length());
		if (endix < 0) return;

		ix += KYListStart.length();
		// The list is created before the loop, so an empty bag yields an empty list rather than
		// null.
		TagList = new ArrayList<String>();
		while (ix < endix) {
			ix = XMPStr.indexOf(KYWordStart, ix);
			// Stopping at an rdf:li beyond the bag end keeps the words already collected.
			if (ix < 0 || ix >= endix) return;
			endmarkix = XMPStr.indexOf(KYWordEnd, ix);
			if (endmarkix >= endix) return;

			ix += KYWordStart.length();
			this.TagList.add(XMPStr.substring(ix, endmarkix));
			ix = endmarkix + KYWordEnd.length();
		}
		return;
	}
	// XMPを読み込む
	private boolean ReadXMP() {
		final byte[] buf = new byte[App1Size - 31];
		try {
			JpegFile.read(buf, 0, 1);
			JpegFile.read(buf, 0, App1Size - 31);

			final String XMPStr = new String(buf, Charset.forName("UTF-8"));
			ReadTitle(XMPStr);
			ReadTags(XMPStr);
			return true;
		} catch (final IOException e) {
			return false;
		}
	}
	// 撮影日を取得
	private boolean getDate(final byte buf[]) {
		int y, m, d, h, mm, s;
		try {
			// Expects the Exif layout "YYYY:MM:DD HH:MM:SS", with digits at fixed offsets 0, 5, 8,
			// 11, 14 and 17; separators are not checked. The fields are assigned only after all
			// six parse.
			y   = Integer.parseInt(new String(buf, 0,  4));
			m   = Integer.parseInt(new String(buf, 5,  2));
			d   = Integer.parseInt(new String(buf, 8,  2));
			h   = Integer.parseInt(new String(buf, 11, 2));
			mm  = Integer.parseInt(new String(buf, 14, 2));
			s   = Integer.parseInt(new String(buf, 17, 2));
		} catch (final NumberFormatException e) {
			return false;
		}
		Year = y;	Mon = m;	Day = d;
		Hour = h;	Minute = mm;Second = s;

		return true;
	}
	// DMS(緯度経度)を取得
	private double getDMS(){
		// Reads three RATIONALs (numerator and denominator as 4-byte ints) for degrees, minutes
		// and seconds, skipping any with a zero denominator; for example, 35/1, 30/1, 0/1 gives 35
		// + 30/60 = 35.5.
		int  basenum, pointnum;

		//Degrees
		double dms = 0.0;
		basenum = ReadV.Read4();
		pointnum = ReadV.Read4();
		if (pointnum != 0) dms = (double)basenum / pointnum;
		//Minutes
		basenum = ReadV.Read4();
		pointnum = ReadV.Read4();
		if (pointnum != 0) dms += (double)basenum / pointnum / 60.0;
		//Seconds
		basenum = ReadV.Read4();
		pointnum = ReadV.Read4();
		if (pointnum != 0) dms += (double)basenum / pointnum / 3600.0;

		return dms;
	}
	// Windowsのキーワードタグ取得
	private void getXPKeyWords(final byte buf[], final int count) {
		final char Separator = ';';
		this.XPKeyWords = new ArrayList<String>();
		// The XP keyword tag holds UTF-16LE text split on ';'. The last piece drops its final
		// char, the terminating NUL, so "a;b\0" gives "a" and "b".
		final String KeyWordString = new String(buf, Charset.forName("UTF-16LE"));
		int to = 0;
		for(int from = 0; from <= KeyWordString.length(); from = to + 1) {
			to = KeyWordString.indexOf(Separator, from);
			if (to < 0) {
				this.XPKeyWords.add(KeyWordString.substring(from, KeyWordString.length() - 1));
				break;
			} else {
				this.XPKeyWords.add(KeyWordString.substring(from, to));
			}
		}
	}
	// Windowsの簡易タイトル取得
	private void getXPTitle(final byte buf[], final int count) {
		// Drops the last two bytes, the UTF-16 NUL terminator.
		XPTitle = new String(buf, 0, count - 2, Charset.forName("UTF-16LE"));
	}

	// Exif情報から必要部分だけを読み出す
	private boolean ReadField(final int IFDCode) {
		byte[] buf = null;
		int offset;
		long nextpos;
		try {
			final short tag = ReadV.Read2();
			final short type = ReadV.Read2();
			final int count = ReadV.Read4();
			switch (type) {
				case 1:		// unsigned char
					buf = new byte[count];
					if (count <= 4) {
						offset = (int)JpegFile.getFilePointer();
						nextpos = offset + 4;
					}
					else {
						offset = ReadV.Read4();
						nextpos = JpegFile.getFilePointer();
						JpegFile.seek(TiffHeaderPos + offset);
					}
					JpegFile.read(buf, 0, count);
					break;

				case 2:		// ascii string
					buf = new byte[count];
					if (count > 4) {
						offset = ReadV.Read4();
						nextpos = JpegFile.getFilePointer();
						JpegFile.seek(TiffHeaderPos + offset);
					}
					else {
						offset = (int)JpegFile.getFilePointer();
						nextpos = offset + 4;
					}
					JpegFile.read(buf, 0, count);
					break;

				case 3:		// unsigned short
					if (count > 2) {
						offset = ReadV.Read4();
						nextpos = JpegFile.getFilePointer();
					}
					else {
						offset = (int)JpegFile.getFilePointer();
						nextpos = offset + 4;
					}
					break;

				case 4:		// unsigned long
				case 9:		// signed long
					if (count > 1) {
						offset = ReadV.Read4();
						nextpos = JpegFile.getFilePointer();
					}
					else {
						offset = (int)JpegFile.getFilePointer();
						nextpos = offset + 4;
					}
					break;

				case 5:		// Unsigned Rational
				case 10:		// signed Rational
					offset = ReadV.Read4();
					nextpos = JpegFile.getFilePointer();
					JpegFile.seek(TiffHeaderPos + offset);
					break;

				default:
				case 6:		// signed char
				case 7:		// byte
				case 8:		// signed short
				case 11:		// float
				case 12:		// double
					if (count > 4) {
						offset = ReadV.Read4();
						nextpos = JpegFile.getFilePointer();
						JpegFile.seek(TiffHeaderPos + offset);
					}
					else {
						offset = (int)JpegFile.getFilePointer();
						nextpos = offset + 4;
					}
					break;
			}

			// Exif (0x8769), GPS (0x8825) and interoperability (0xa005) pointers are followed
			// recursively; the final seek to nextpos resumes this IFD afterwards. Entries of
			// 0xa005 match no branch and are only walked.
			if (tag == (short)0x8769 || tag == (short)0x8825 || tag == (short)0xa005) {
				offset = ReadV.Read4();
				JpegFile.seek(TiffHeaderPos + offset);
				ReadIFD(tag);
			}
			if (IFDCode == 0) {
				// Width and Lines are filled only while still zero; an unsupported type returns
				// false, which stops the whole IFD walk.
				if (tag == 0x0100 && this.Width == 0) {
					if (type == 3) {
						this.Width = ReadV.Read2();
					}
					else if (type == 4) {
						this.Width = ReadV.Read4();
					} else {
						return false;
					}
				} else if (tag == 0x0101 && this.Lines == 0) {
					if (type == 3) {
						this.Lines = ReadV.Read2();
					}
					else  if (type == 4) {
						this.Lines = ReadV.Read4();
					} else {
						return false;
					}
				} else if (tag == 0x0112) {
					this.Orientation = ReadV.Read2();
				} else if (tag == 0x0132) {
					if (!getDate(buf)) return false;
					this.YMDtag = tag;
				} else if (tag == (short)0x9c9e) {
					getXPKeyWords(buf, count);
				} else if (tag == (short)0x9c9b) {
					getXPTitle(buf, count);
				}
			}
			else if (IFDCode == (short)0x8769)		// Exif IFD
			{
				// DateTimeOriginal and DateTimeDigitized overwrite any earlier date. With
				// ascending tag order, as TIFF requires, they are read after IFD0's 0x0132, and
				// 0x9004 wins when both parse. A parse failure here does not abort, unlike 0x0132.
				if (tag == (short)0x9003 || tag == (short)0x9004) {
					if (getDate(buf)) {
						this.YMDtag = tag;
					}
				} else if (tag == (short)0xa002) {
					if (type == 3) {
						this.ExifWidth = ReadV.Read2();
					} else {
						this.ExifWidth = ReadV.Read4();
					}
				} else if (tag == (short)0xa003) {
					if (type == 3) {
						this.ExifLines = ReadV.Read2();
					} else {
						this.ExifLines = ReadV.Read4();
					}
				}
			}
			else if (IFDCode == (short)0x8825) 	// GPS IFD
			{
				if (tag == 0x01) {
					// Reference letters are 2-byte ASCII held inline, so buf[0] is 'N', 'S', 'E'
					// or 'W'.
					this.LatRef = (char)buf[0];
				}
				else if (tag == 0x02) {
					// offset still holds the rational data offset read in the switch, so this seek
					// lands on the three rationals.
					JpegFile.seek(TiffHeaderPos + offset);
					this.LatDMS = getDMS();
					this.CoodValid++;
				}
				else if (tag == 0x03) {
					this.LongRef = (char)buf[0];
				}
				else if (tag == 0x04) {
					JpegFile.seek(TiffHeaderPos + offset);
					this.LongDMS = getDMS();
					this.CoodValid++;
				}
			}

			// Restores the next-entry position no matter how far value reads or recursion moved
			// the pointer.
			JpegFile.seek(nextpos);
			return true;
		} catch (final IOException e) {
			return false;
		}
	}
	// IFDの各チャンクを読み出す
	private boolean ReadIFD(final int IFDCode) {
		// Walks only the entries of this IFD; the next-IFD link after them is not followed, so
		// IFD1 is never read.
		final int count = ReadV.Read2();
		for (int i = 0; i < count; i++) {
			if (ReadField(IFDCode) == false) {
				return false;
			}
		}
		return true;
	}
	// TIFF(Exif)を読み出す
	private boolean ReadTiff() {
		try {
			if (TiffEndian == 0x4d4d) {		// Big Endian
				ReadV = new ReadValueB();
			} else if (TiffEndian == 0x4949) {	// Little Endian
				ReadV = new ReadValueL();
			} else {
				return false;
			}
			// 42 is the TIFF magic number that follows the byte-order mark.
			if (ReadV.Read2() != 42) {
				return false;
			}

			// Offset of IFD0, relative to the byte-order mark.
			final long ofst = ReadV.Read4();
			JpegFile.seek(TiffHeaderPos + ofst);
			return ReadIFD(0);
		} catch (final IOException e) {
			return false;
		}
	}
	// APP1 Exif/XMP Tagを読み出す
	private boolean ReadAPP1() {
		try {
			App1Pos = JpegFile.getFilePointer();
			// JPEG segment lengths are big-endian unsigned 16-bit values, which readChar returns
			// directly.
			App1Size = JpegFile.readChar();

			final byte[] id = new byte[28];
			if (JpegFile.read(id, 0, 4) < 4) return false;

			final String idStr = new String(id, 0, 4);
			// "Exif" must be followed by two zero bytes, read here as one char.
			if (idStr.equals("Exif") && JpegFile.readChar() == 0) {
				this.TiffHeaderPos = JpegFile.getFilePointer();
				this.TiffEndian = JpegFile.readChar();
				if (ReadTiff()) {
					// ReadTiff leaves the pointer inside the segment, so the walk jumps to its
					// end.
					JpegFile.seek(App1Pos + App1Size);
					return true;
				} else {
					return false;
				}
			} else if (idStr.equals("http")) {
				if (JpegFile.read(id, 4, 24) < 24) {
					return false;
				}
				final String http = new String(id, 0, 28);
				if (http.equals("http://ns.adobe.com/xap/1.0/")) {
					return ReadXMP();
				} else {
					// A false return makes ReadJpeg skip the segment using the App1Pos/App1Size
					// set above.
					return false;
				}
			} else {
				JpegFile.seek(App1Pos + App1Size);
			}
		} catch (final IOException e) {
			return false;
		}
		return true;
	}
	// JPEG各Segmentを読み出す
	private boolean ReadJpeg() {
		try {
			while (true) {
				// Markers are read as big-endian chars; SOS and APP9 end the walk with success.
				final char marker = JpegFile.readChar();
				if (marker == 0xffe9) {			// APP9
					return true;
				} else if (marker == 0xffe1) {	// APP1
					if (!ReadAPP1()) JpegFile.seek(App1Pos + App1Size);
				} else if (marker == 0xffc0) {	// Baseline DCT
					// SOF0 layout: length, 1-byte precision, then height and width.
					App1Pos = JpegFile.getFilePointer();
					App1Size = JpegFile.readUnsignedShort();
					JpegFile.skipBytes(1);
					this.Lines = JpegFile.readUnsignedShort();
					this.Width = JpegFile.readUnsignedShort();
					JpegFile.seek(App1Pos + App1Size);
				} else if (marker == 0xffda) {	// Start of Scan
					return true;
				} else {
					// getFilePointer() is evaluated before readChar() advances the pointer by 2,
					// so the seek lands at length-field start + length, the next marker.
					JpegFile.seek(JpegFile.getFilePointer() + JpegFile.readChar());
				}
			}
		} catch (final IOException e) {
			return false;
		}
	}

	// ファイル種別判定と情報取得
	boolean getFileInfo() {
		try {
			final char c = JpegFile.readChar();
			if (c == 0x4949 || c == 0x4d4d) {		// Little or Big Endian
				// Backs up 2 bytes so TiffHeaderPos points at the byte-order mark itself.
				this.TiffHeaderPos = JpegFile.getFilePointer() - 2;
				this.TiffEndian = c;
				return ReadTiff();
			} else if (c == 0xffd8) {		// SOI
				return ReadJpeg();
			} else {
				return false;
			}
		} catch (final IOException e) {
			return false;
		} finally {
			try {
				if (JpegFile != null) {
					JpegFile.close();
				}
			} catch (final IOException e) {}
		}
	}

	// 撮影日時を文字列で取得
	String getYMDHMSStr() {
		String dstr;
		if (this.YMDtag == 0) {
			dstr = "";
		} else {
			// Zero-padded "YYYY/MM/DD HH:MM:SS".
			dstr = String.format("%1$04d/%2$02d/%3$02d %4$02d:%5$02d:%6$02d",
								  this.Year, this.Mon, this.Day,
								  this.Hour, this.Minute, this.Second);
		}
		return dstr;
	}

	// 緯度を文字列で取得
	String getLatDMSStr() {
		String dstr;
		if (this.CoodValid == 0) {
			dstr = "";
		} else {
			// Six decimals plus the reference letter; for example, 35.5 and 'N' give "35.500000N".
			dstr = String.format("%1$.6f%2$c", this.LatDMS, this.LatRef);
		}
		return dstr;
	}
	// 経度を文字列で取得
	String getLongDMSStr() {
		String dstr;
		if (this.CoodValid == 0) {
			dstr = "";
		} else {
			dstr = String.format("%1$.6f%2$c", this.LongDMS, this.LongRef);
		}
		return dstr;
	}

	// 簡易タイトル
	String getTitle() {
		// The XP title takes priority over the XMP title.
		if (XPTitle != null) {
			return XPTitle;
		} else if (Title != null) {
			return Title;
		} else {
			return "";
		}
	}

	// 検索タグと一致状況を確認
	boolean MatchCondTag(final List<String> SrchTags) {
		// Substring match: any search tag contained in any file tag, with XMP tags checked first.
		// FoundTags gets the whole matching list. An empty search list never matches, while an
		// empty search string matches any tag.
		if (TagList != null && TagList.size() > 0) {
			for (final String filetag: TagList) {
				for (final String srchtag: SrchTags) {
					if (filetag.indexOf(srchtag) >= 0) {
						this.FoundTags = this.TagList;
						return true;
					}
				}
			}
		}
		if (XPKeyWords != null && XPKeyWords.size() > 0) {
			for (final String filetag: XPKeyWords) {
				for (final String srchtag: SrchTags) {
					if (filetag.indexOf(srchtag) >= 0) {
						this.FoundTags = this.XPKeyWords;
						return true;
					}
				}
			}
		}
		this.FoundTags = null;
		return false;
	}

	// tagを文字列に変換(SrchTagでHitしたタグがあれば優先)
	String getTagString() {
		final StringBuilder tags = new StringBuilder();
		int cntTag = 0;
		int cntKey = 0;
		int cnt;
		List<String> list;
		// After a match, FoundTags is joined and cnt is its size (assigned inside the condition).
		// Otherwise the longer list is used, with XP keywords winning a tie. Words are joined with
		// ';' and no trailing separator, so ["a","b"] gives "a;b".
		if (FoundTags == null || (cnt = FoundTags.size()) <= 0) {
			if (TagList != null) {
				cntTag = TagList.size();
			}
			if (XPKeyWords != null) {
				cntKey = XPKeyWords.size();
			}
			if (cntTag ==0 && cntKey == 0) {
				return "";
			}
			if (cntTag > cntKey) {
				list = TagList;
				cnt = cntTag;
			} else {
				list = XPKeyWords;
				cnt = cntKey;
			}
		} else {
			list = FoundTags;
		}
		for (final String s: list) {
			tags.append(s);
			if (--cnt > 0) {
				tags.append(";");
			}
		}
		return tags.toString();
	}
}
