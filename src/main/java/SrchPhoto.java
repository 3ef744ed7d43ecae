/*
 * Searches one folder tree for photos that meet every criterion that was given, then builds the
 * result table. A null date, position or range, or an empty tag list, switches that criterion off.
 * Walk visits entries recursively in sorted pathname order and appends each match to the parallel
 * Files and Infos lists. Search does the walk on the calling thread and only creates the FileTbl
 * on the event thread.
 */
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.SwingUtilities;

/** 検索エンジン。フォルダとサブフォルダの写真から、全ての検索条件に合うものを探す */
public class SrchPhoto
{
	/** 地球の半径(km) */
	private static final double EarthRadius = 6371.0;

	/** 検索フォルダ */
	private final File Folder;
	/** 撮影日の範囲(yyyymmdd)。指定なしはnull */
	private final Integer DateFrom, DateTo;
	/** 検索位置の緯度・経度(10進の度)と範囲(km)。指定なしはnull */
	private final Double Latitude, Longtitude, Range;
	/** 検索タグ。指定なしは空 */
	private final List<String> Tags;

	/** 一致したファイル */
	private final List<File> Files = new ArrayList<File>();
	/** 一致したファイルの情報 */
	private final List<FileInfo> Infos = new ArrayList<FileInfo>();
	/** 検索結果の表 */
	private FileTbl FTbl = null;

	/** 検索条件を設定する */
	SrchPhoto(File Folder, Integer DateFrom, Integer DateTo, Double Latitude, Double Longtitude, Double Range, List<String> Tags)
	{
		this.Folder = Folder;
		this.DateFrom = DateFrom;
		this.DateTo = DateTo;
		this.Latitude = Latitude;
		this.Longtitude = Longtitude;
		this.Range = Range;
		this.Tags = Tags;
	}

	/** 検索結果の表を取得する。検索前はnull */
	FileTbl getFileTbl() { return FTbl; }

	/** 検索して結果の表を作り、一致した写真の数を返す */
	int Search()
	{
		// The folder walk runs on the caller's thread, normally SrchThread.
		Walk(Folder);
		try {
			// invokeAndWait makes sure FTbl is set before the count is returned. It must not be
			// called from the event thread itself.
			SwingUtilities.invokeAndWait(() -> FTbl = new FileTbl(Files, Infos));
		} catch (InterruptedException | InvocationTargetException e) {
			throw new IllegalStateException(e);
		}
		return Files.size();
	}

	/** フォルダとサブフォルダのファイルを名前順に調べる */
	private void Walk(File Dir)
	{
		// listFiles returns null for an unreadable folder, and that folder is skipped.
		File[] List = Dir.listFiles();
		if (List == null) return;
		// File sorts by pathname, so files and folders are interleaved by name. In the tests
		// a.jpg, b.tif, c.jpg and then sub/d.jpg are visited.
		Arrays.sort(List);
		for (File Path : List) {
			if (Path.isDirectory()) {
				Walk(Path);
				continue;
			}
			// JPEG・TIFFとして読めないファイルは飛ばす
			FileInfo Info = new FileInfo(Path);
			// The checks short-circuit in order: header valid, information read, criteria met.
			if (Info.isValid() && Info.getFileInfo() && isMatch(Info)) {
				Files.add(Path);
				Infos.add(Info);
			}
		}
	}

	/** 写真が全ての検索条件に合うか。空の条件は使わない */
	private boolean isMatch(FileInfo Info)
	{
		if (DateFrom != null || DateTo != null) {
			// When a date bound is set, a photo without a date tag is excluded.
			if (Info.getYMDtag() == 0) return false;
			// Builds a yyyymmdd number so bounds compare inclusively. For example, 2024/05/03
			// becomes 20240503.
			int Date = Info.getYear() * 10000 + Info.getMon() * 100 + Info.getDay();
			if (DateFrom != null && Date < DateFrom) return false;
			if (DateTo != null && Date > DateTo) return false;
		}
		// The position filter applies only when latitude, longitude and range are all present; a
		// partial position is ignored.
		if (Latitude != null && Longtitude != null && Range != null) {
			if (Info.getCoodValid() < 2) return false;
			if (Distance(Info.getLatitude(), Info.getLongtitude()) > Range) return false;
		}
		// The tag test runs last, and an empty tag list matches every photo.
		return Tags.isEmpty() || Info.MatchCondTag(Tags);
	}

	/** 検索位置からの大円距離(km) */
	private double Distance(double Lat, double Long)
	{
		double Lat1 = Math.toRadians(Latitude);
		double Lat2 = Math.toRadians(Lat);
		double Hav = Math.pow(Math.sin((Lat2 - Lat1) / 2), 2)
				+ Math.cos(Lat1) * Math.cos(Lat2) * Math.pow(Math.sin(Math.toRadians(Long - Longtitude) / 2), 2);
		// Haversine formula. From (-22.9, -43.2) to (-22.9519, -43.2105) it gives about 5.9 km.
		return 2 * EarthRadius * Math.asin(Math.sqrt(Hav));
	}
}
