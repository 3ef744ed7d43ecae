/*
 * Creates four files once in a shared folder. a.jpg has big-endian Exif for Tokyo on 2024-05-03
 * with a Windows title and keywords. b.tif is little-endian for Rio on 2023-01-15, south and west,
 * with one keyword. c.jpg is not a photo, and sub/d.jpg has only XMP. The tests search through the
 * window and through SrchPhoto directly, and check how FileInfo reads unusual JPEG segments. Each
 * test closes its tables afterwards so the next search is not stopped by a confirmation dialog.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** 検索スレッド・検索エンジン・結果の表・FileInfoの読み取り */
class SearchTest
{
	@TempDir
	static Path Dir;

	/** XMPのタイトルとキーワード */
	static final String Xmp = "<x:xmpmeta><dc:title><rdf:Alt><rdf:li xml:lang=\"x-default\">山</rdf:li></rdf:Alt></dc:title>"
			+ "<MicrosoftPhoto:LastKeywordXMP><rdf:Bag xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
			+ "<rdf:li>a</rdf:li><rdf:li>b</rdf:li></rdf:Bag></MicrosoftPhoto:LastKeywordXMP></x:xmpmeta>";

	@AfterEach
	void Clean() throws Exception { Gui.Close(); }

	/** 東京のExif付きJPEG(ビッグエンディアン)、リオのTIFF(リトルエンディアン、南緯・西経)、写真でないファイル、サブフォルダに日時も位置もないXMPだけのJPEG */
	@BeforeAll
	static void Photos() throws Exception
	{
		PhotoFiles.Jpeg(Dir.resolve("a.jpg").toFile(),
				PhotoFiles.Tiff(ByteOrder.BIG_ENDIAN, "2024:05:03 10:20:30", 35.6586, 139.7454, "タワー", "旅行;東京"), null);
		Files.write(Dir.resolve("b.tif"), PhotoFiles.Tiff(ByteOrder.LITTLE_ENDIAN, "2023:01:15 08:00:00", -22.9519, -43.2105, null, "海"));
		Files.writeString(Dir.resolve("c.jpg"), "no photo");
		Files.createDirectory(Dir.resolve("sub"));
		PhotoFiles.Jpeg(Dir.resolve("sub/d.jpg").toFile(), null, Xmp);
		Gui.OpenAppWin();
	}

	/** 画面の[検索]で一致した写真が表に並ぶ */
	@Test
	void SearchClickedListsPhotos() throws Exception
	{
		// With every criterion empty, each readable photo is listed.
		Gui.Fields(Dir.toString(), "", "", "", "", "", "");
		FileTbl Tbl = Gui.Search();
		List<String> Rows = new ArrayList<String>();
		for (int Row = 0; Row < Tbl.Table.getRowCount(); Row++) {
			List<String> Cells = new ArrayList<String>();
			for (int Col = 0; Col < 7; Col++) Cells.add((String)Tbl.Table.getValueAt(Row, Col));
			Rows.add(String.join("|", Cells));
		}
		// ビッグエンディアンのExifとWindowsのタイトル・キーワード、リトルエンディアンのTIFF、XMPのタイトル・キーワード。写真でないc.jpgはない
		assertEquals(List.of(Dir.resolve("a.jpg") + "|2024/05/03 10:20:30|35.658600N|139.745400E|64x48|タワー|旅行;東京",
				Dir.resolve("b.tif") + "|2023/01/15 08:00:00|22.951900S|43.210500W|32x16||海",
				Dir.resolve("sub/d.jpg") + "||||64x48|山|a;b"), Rows);
		assertTrue(FileTbl.isValidResult());
		// The count is set through invokeLater after Search returns, so the test polls for it.
		Gui.WaitFor(() -> AppWin.StatusLabel.getText().equals("3件の写真が見つかりました"));
	}

	/** 2度目の[検索]は先に確かめ、[いいえ]なら前の表を残し、[はい]なら閉じて検索する */
	@Test
	void SecondSearchAsksFirst() throws Exception
	{
		// The date bound leaves only a.jpg.
		Gui.Fields(Dir.toString(), "2024/01/01", "", "", "", "", "");
		FileTbl First = Gui.Search();
		// Queues a No click before SearchClicked opens the modal dialog. Gui.Edt returns only
		// after the dialog is answered.
		Gui.Answer(1);
		Gui.Edt(AppWinHndl::SearchClicked);
		assertTrue(First.isShowing() && FileTbl.isValidResult());
		// After No, the old searcher and table stay in place.
		assertEquals(First, AppWinHndl.getSearcher().getFileTbl());

		Gui.Answer(0);
		// After Yes, the first table is disposed and a new search runs with the same criteria.
		FileTbl Second = Gui.Search();
		assertFalse(First.isDisplayable());
		assertEquals(List.of("a.jpg"), Names(Second));

		// 表のウィンドウの閉じるボックスも確かめ、[はい]で結果を無効にする
		Gui.Answer(0);
		// A WINDOW_CLOSING event goes through FileTbl's windowClosing, and so through atClose.
		Gui.Edt(() -> Second.dispatchEvent(new WindowEvent(Second, WindowEvent.WINDOW_CLOSING)));
		assertFalse(Second.isDisplayable() || FileTbl.isValidResult());
	}

	/** フォルダがない、存在しない、日付の形が違う、範囲が数でない: 検索しない */
	@Test
	void BadCriteriaAreReported() throws Exception
	{
		// The searcher is set to null so the final assertNull proves that no bad case registered a
		// searcher.
		AppWinHndl.setSearcher(null);
		String[][] Cases = {
			{ "", "", "検索フォルダを指定してください" },
			{ Dir.resolve("none").toString(), "", "検索フォルダがありません: " + Dir.resolve("none") },
			{ Dir.toString(), "2024/02/30", "撮影日はyyyy/mm/ddで指定してください" },
			{ Dir.toString(), "2024-01-01", "撮影日はyyyy/mm/ddで指定してください" } };
		for (String[] Case : Cases) {
			Gui.Fields(Case[0], Case[1], "", "", "", "", "");
			// run is called directly, so it finishes synchronously on the test thread.
			new SrchThread().run();
			assertEquals(Case[2], Gui.Get(AppWin.StatusLabel::getText));
		}
		// The latitude and longitude are valid here, so the range text is the only error.
		Gui.Fields(Dir.toString(), "", "", "35N", "139E", "km", "");
		new SrchThread().run();
		assertEquals("範囲(km)は数値で指定してください", Gui.Get(AppWin.StatusLabel::getText));
		assertNull(AppWinHndl.getSearcher());
	}

	/** 日付の両端を含む、南緯・西経の距離、タグ、日時や位置のない写真は外れる */
	@Test
	void FilterRules() throws Exception
	{
		// Both bounds are inclusive: b.tif falls on 20230115 and a.jpg on 20240503. d.jpg has no
		// date and is excluded.
		assertEquals(List.of("a.jpg", "b.tif"), Names(Search(20230115, 20240503, null, null)));
		assertEquals(List.of("b.tif"), Names(Search(null, 20230115, null, null)));
		// b.tif is about 5.9 km away, within 6 km.
		assertEquals(List.of("b.tif"), Names(Search(null, null, new double[] { -22.9, -43.2, 6.0 }, null)));
		// Flipping the signs moves the point to the northern and eastern hemispheres, far from
		// both photos.
		assertEquals(List.of(), Names(Search(null, null, new double[] { 22.9519, 43.2105, 6.0 }, null)));
		// a.jpg is just under 100 km from (35, 139).
		assertEquals(List.of("a.jpg"), Names(Search(null, null, new double[] { 35.0, 139.0, 100.0 }, null)));
		// a.jpg matches 東京 and d.jpg matches b, so matching any one listed tag is enough.
		assertEquals(List.of("a.jpg", "d.jpg"), Names(Search(null, null, null, List.of("東京", "b"))));
		// "旅" is expected to match a.jpg's tag "旅行", with all three criteria applied together.
		assertEquals(List.of("a.jpg"), Names(Search(20240101, null, new double[] { 35.0, 139.0, 100.0 }, List.of("旅"))));
	}

	/** キーワードの並びの終わりの前に空白があっても、読み終わってタグを返す */
	@Test
	@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void XmpKeywordsEndBeforeSpaces(@TempDir Path Other) throws Exception
	{
		FileInfo Info = new FileInfo(PhotoFiles.Jpeg(Other.resolve("e.jpg").toFile(), null, "<MicrosoftPhoto:LastKeywordXMP>"
				+ "<rdf:Bag xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n <rdf:li>a</rdf:li>\n <rdf:li>b</rdf:li>\n"
				+ " </rdf:Bag></MicrosoftPhoto:LastKeywordXMP>"));
		assertTrue(Info.getFileInfo());
		assertEquals("a;b", Info.getTagString());
	}

	/** 読めないExifと、XMPでないhttpのAPP1は飛ばして、後のXMPとSOF0を読む */
	@Test
	void OtherApp1SegmentsAreSkipped(@TempDir Path Other) throws Exception
	{
		// With no date, position, title or keywords, the Exif holds only width and height.
		// Overwriting the byte-order mark with "XX" makes it unreadable.
		byte[] Tiff = PhotoFiles.Tiff(ByteOrder.BIG_ENDIAN, null, Double.NaN, 0, null, null);
		Tiff[0] = Tiff[1] = 'X';
		File Bad = PhotoFiles.Jpeg(Other.resolve("f.jpg").toFile(), Tiff, Xmp);
		byte[] Jpeg = Files.readAllBytes(PhotoFiles.Jpeg(Other.resolve("g.jpg").toFile(), null, Xmp).toPath());
		ByteArrayOutputStream Ext = new ByteArrayOutputStream();
		Ext.write(Jpeg, 0, 2);
		// An extension APP1, whose header differs from the XMP header, is inserted directly after
		// SOI and before the real XMP segment.
		PhotoFiles.Segment(Ext, 0xe1, ("http://ns.adobe.com/xmp/extension/\0" + Xmp).getBytes(StandardCharsets.UTF_8));
		Ext.write(Jpeg, 2, Jpeg.length - 2);
		for (File Path : new File[] { Bad, Files.write(Other.resolve("g.jpg"), Ext.toByteArray()).toFile() }) {
			FileInfo Info = new FileInfo(Path);
			assertTrue(Info.getFileInfo(), Path.getName());
			assertEquals("64x48 山 a;b", Info.getWidth() + "x" + Info.getLines() + " " + Info.getTitle() + " " + Info.getTagString());
		}
	}

	/** 検索エンジンを直接使って検索する。Posは緯度・経度・範囲 */
	private static FileTbl Search(Integer From, Integer To, double[] Pos, List<String> Tags)
	{
		// A null tag list becomes an empty list, which switches off the tag filter.
		SrchPhoto Searcher = (Pos == null)
				? new SrchPhoto(Dir.toFile(), From, To, null, null, null, (Tags == null)? List.of() : Tags)
				: new SrchPhoto(Dir.toFile(), From, To, Pos[0], Pos[1], Pos[2], (Tags == null)? List.of() : Tags);
		Searcher.Search();
		return Searcher.getFileTbl();
	}

	/** 表のファイル名を並べる(表はテストの後に閉じる) */
	private static List<String> Names(FileTbl Tbl)
	{
		List<String> Names = new ArrayList<String>();
		// The path column is turned into a bare file name.
		for (int Row = 0; Row < Tbl.Table.getRowCount(); Row++) Names.add(new File((String)Tbl.Table.getValueAt(Row, 0)).getName());
		return Names;
	}
}
