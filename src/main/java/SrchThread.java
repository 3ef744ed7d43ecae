/*
 * Validates the main window's criteria in the order folder, dates, range, and stops at the first
 * bad one with a status message. It then creates a SrchPhoto, registers it with AppWinHndl, and
 * reports the match count. A latitude or longitude that ParseDegree rejects arrives as null, which
 * switches off the position filter without a message. The tests call run directly on their own
 * thread.
 */
import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.List;

/** 検索処理スレッド。画面の検索条件を読んで検索し、結果の表を表示する */
public class SrchThread extends Thread
{
	/** 撮影日の書式 */
	private static final DateTimeFormatter DateFormat = DateTimeFormatter.ofPattern("uuuu/MM/dd").withResolverStyle(ResolverStyle.STRICT);

	/** 検索条件を確かめて検索する */
	@Override
	public void run()
	{
		String Folder = AppWin.getSearchFolder();
		if (Folder.isEmpty()) {
			AppWin.setStatus("検索フォルダを指定してください");
			return;
		}
		File Dir = new File(Folder);
		if (! Dir.isDirectory()) {
			AppWin.setStatus("検索フォルダがありません: " + Folder);
			return;
		}
		Integer DateFrom, DateTo;
		try {
			DateFrom = getDate(AppWin.getDateFrom());
			DateTo = getDate(AppWin.getDateTo());
		} catch (DateTimeParseException e) {
			AppWin.setStatus("撮影日はyyyy/mm/ddで指定してください");
			return;
		}
		String RangeText = AppWin.getRange();
		Double Range;
		try {
			Range = RangeText.isEmpty()? null : Double.valueOf(RangeText);
		} catch (NumberFormatException e) {
			AppWin.setStatus("範囲(km)は数値で指定してください");
			return;
		}
		List<String> Tags = new ArrayList<String>();
		// Tags are split on ';', trimmed, and dropped if blank, so "旅行; ;東京" gives two tags.
		for (String Tag : AppWin.getTags().split(";"))
			if (! Tag.trim().isEmpty()) Tags.add(Tag.trim());

		SrchPhoto Searcher = new SrchPhoto(Dir, DateFrom, DateTo, AppWin.getLatitude(), AppWin.getLongtitude(), Range, Tags);
		// The searcher is registered before searching so Gui.Search can see the new searcher and
		// then wait for its table.
		AppWinHndl.setSearcher(Searcher);
		AppWin.setStatus("検索中...");
		// Search blocks until the table exists, so the count message follows "検索中...".
		AppWin.setStatus(Searcher.Search() + "件の写真が見つかりました");
	}

	/** yyyy/mm/ddの撮影日をyyyymmddの数値にする。空ならnull */
	private static Integer getDate(String Text)
	{
		if (Text.isEmpty()) return null;
		// The parse only validates, and its exception reaches run. The parsed value is not used.
		LocalDate.parse(Text, DateFormat);
		// "2024/05/03" becomes 20240503. The strict parse above ensures the text contains only
		// digits and slashes.
		return Integer.valueOf(Text.replace("/", ""));
	}
}
