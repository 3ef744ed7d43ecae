/*
 * Builds three popup menu entries, each a title plus a list of strings for an action, and starts
 * from per-OS defaults. It then overrides them from a settings file in the user's home directory.
 * After the exact line [popupmenu], the file is read as title0=/action0=, title1=/action1= and
 * title2=/action2= sections in that fixed order. Lines after an action key become further list
 * elements. The $F, $X and $Y constants name placeholders that appear in the default URLs and
 * arguments.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** 設定ファイルからポップアップメニューの設定を読み込むクラス */
public class Config {
	/** 設定ファイルから読み出すファイルリーダ */
	BufferedReader Reader;

	/* 実行環境ごとの設定ファイル名の設定 */
    /** Linux系の設定ファイル名 */
	private static final String ConfigNameLinux = ".srchphoto";
    /** Windows系の設定ファイル名 */
	private static final String ConfigNameWin = "srchphoto.ini";
    /** Mac系の設定ファイル名 */
	private static final String ConfigNameMac = "";

    /** 設定ファイルの設定項目名 - popupmenu */
	private static final String BlockpmenuStr = "[popupmenu]";
    /** 設定ファイルの設定項目名 - popup menu title0 */
	private static final String PmenuTitle0Str = "title0=";
    /** 設定ファイルの設定項目名 - popup menu action0 */
	private static final String PmenuAction0Str = "action0=";

    /** 設定ファイルの設定項目名 - popup menu title1 */
	private static final String PmenuTitle1Str = "title1=";
    /** 設定ファイルの設定項目名 - popup menu action1 */
	private static final String PmenuAction1Str = "action1=";

    /** 設定ファイルの設定項目名 - popup menu title2 */
	private static final String PmenuTitle2Str = "title2=";
    /** 設定ファイルの設定項目名 - popup menu action2 */
	private static final String PmenuAction2Str = "action2=";

	/* デフォルト値の設定 */
    /** デフォルトのポップアップメニュー0のメニュー名 */
	private static final String DefaultTitle0 = "外部ビューアで表示";
    /** デフォルトのポップアップメニュー1のメニュー名 */
	private static final String DefaultTitle1 = "撮影場所の地図(電子国土)";
    /** デフォルトのポップアップメニュー2のメニュー名 */
	private static final String DefaultTitle2 = "撮影場所の地図(Google Map)";

    /** デフォルトのポップアップメニュー0のアクション - Linux */
	private static final String[] DefaultAaction0Linux = { "eog", "$F" };
    /** デフォルトのポップアップメニュー1のアクション - Linux */
	private static final String[] DefaultAaction1Linux = { "firefox", "http://portal.cyberjapan.jp/site/mapuse/index.html?longitude=$X&latitude=$Y" };
    /** デフォルトのポップアップメニュー2のアクション - Linux */
	private static final String[] DefaultAaction2Linux = { "firefox", " http://maps.google.co.jp/maps?ll=$Y,$X&spn=0.01,0.01&q=$Y,$X" };

    /** デフォルトのポップアップメニュー0のアクション - Win */
	private static final String[] DefaultAaction0Win = { "C:\\Windows\\system32\\mspaint.exe", "$F" };
    /** デフォルトのポップアップメニュー1のアクション - Win */
	private static final String[] DefaultAaction1Win = { "C:\\Program Files\\Internet Explorer\\iexplore.exe", "http://portal.cyberjapan.jp/site/mapuse/index.html?longitude=$X&latitude=$Y" };
    /** デフォルトのポップアップメニュー2のアクション - Win */
	private static final String[] DefaultAaction2Win = { "C:\\Program Files\\Internet Explorer\\iexplore.exe", "http://maps.google.co.jp/maps?ll=$Y,$X&spn=0.01,0.01&q=$Y,$X" };

    /** デフォルトのポップアップメニュー0のアクション - Mac */
	private static final String[] DefaultAaction0Mac = { "", "$F" };
    /** デフォルトのポップアップメニュー1のアクション - Mac */
	private static final String[] DefaultAaction1Mac = { "", "http://portal.cyberjapan.jp/site/mapuse/index.html?longitude=$X&latitude=$Y" };
    /** デフォルトのポップアップメニュー2のアクション - Mac */
	private static final String[] DefaultAaction2Mac = { "", " http://maps.google.co.jp/maps?ll=$Y,$X&spn=0.01,0.01&q=$Y,$X" };

    /** 設定ファイルの置換文字列 - ファイル名 */
	final static String PathReplace = "$F";
    /** 設定ファイルの置換文字列 - 経度 */
	final static String LonRepalce = "$X";
    /** 設定ファイルの置換文字列 - 緯度 */
	final static String LatRepalce = "$Y";

	/* 設定されたポップアップメニューごとの、名前とアクション */
    /** ポップアップメニュー0のメニュー名 */
	private String pmenuTitle0;
    /** ポップアップメニュー0のアクション */
	private List<String> pmenuaction0 = new ArrayList<String>();

    /** ポップアップメニュー1のメニュー名 */
	private  String pmenuTitle1;
    /** ポップアップメニュー1のアクション */
	private List<String> pmenuaction1 = new ArrayList<String>();

    /** ポップアップメニュー2のメニュー名 */
	private String pmenuTitle2;
    /** ポップアップメニュー2のアクション */
	private List<String> pmenuaction2 = new ArrayList<String>();

    /** ポップアップメニュー0のメニュー名を取得する */
	String getpmenuTitle0() { return pmenuTitle0; }
	/** ポップアップメニュー0のアクションを取得する */
	List<String> getpmenuaction0() { return pmenuaction0; }
    /** ポップアップメニュー1のメニュー名を取得する */
	String getpmenuTitle1() { return pmenuTitle1; }
	/** ポップアップメニュー1のアクションを取得する */
	List<String> getpmenuaction1() { return pmenuaction1; }
    /** ポップアップメニュー2のメニュー名を取得する */
	String getpmenuTitle2() { return pmenuTitle2; }
	/** ポップアップメニュー2のアクションを取得する */
	List<String> getpmenuaction2() { return pmenuaction2; }
	
    /** 設定をデフォルトに戻す */
	void setDefaultConfig()
	{
		pmenuTitle0 = DefaultTitle0;
		pmenuTitle1 = DefaultTitle1;
		pmenuTitle2 = DefaultTitle2;
		// A missing os.name property is treated as Windows; an OS name that starts with none of
		// the three prefixes leaves all three action lists empty, while the titles still get their
		// defaults.
		String OSName = System.getProperty("os.name");
		if (OSName == null) OSName = "Windows";
		if (OSName.startsWith("Linux")) {
			// Entries are appended, not replaced, so the lists must be empty beforehand; each
			// default list is an executable name or path followed by one argument holding a
			// placeholder.
			for (int i = 0; i < DefaultAaction0Linux.length; i++)
				pmenuaction0.add(DefaultAaction0Linux[i]);

			for (int i = 0; i < DefaultAaction1Linux.length; i++)
				pmenuaction1.add(DefaultAaction1Linux[i]);

			for (int i = 0; i < DefaultAaction2Linux.length; i++)
				pmenuaction2.add(DefaultAaction2Linux[i]);
		} else if (OSName.startsWith("Windows")) {
			for (int i = 0; i < DefaultAaction0Win.length; i++)
				pmenuaction0.add(DefaultAaction0Win[i]);

			for (int i = 0; i < DefaultAaction1Win.length; i++)
				pmenuaction1.add(DefaultAaction1Win[i]);

			for (int i = 0; i < DefaultAaction2Win.length; i++)
				pmenuaction2.add(DefaultAaction2Win[i]);
		} else if (OSName.startsWith("Mac")) {
			for (int i = 0; i < DefaultAaction0Mac.length; i++)
				pmenuaction0.add(DefaultAaction0Mac[i]);

			for (int i = 0; i < DefaultAaction1Mac.length; i++)
				pmenuaction1.add(DefaultAaction1Mac[i]);

			for (int i = 0; i < DefaultAaction2Mac.length; i++)
				pmenuaction2.add(DefaultAaction2Mac[i]);
		}
	}

	/** Configクラスのコンストラクタ */
	public Config()
	{
		// Defaults are filled first, so any section the file lacks keeps them; if the file cannot
		// be opened, the resulting IOException is caught below and every default stays.
		setDefaultConfig();
		
		try {
			/* ユーザのホームディレクトリパス名 */
			String home  = System.getProperty("user.home");
			String separator = System.getProperty("file.separator");
			String OSName = System.getProperty("os.name");

			// The file lies directly in the home directory, for example home + "/" + ".srchphoto"
			// on Linux or srchphoto.ini on Windows.
			if (OSName.startsWith("Linux"))
				Reader = new BufferedReader(new FileReader(new File(home+separator+ConfigNameLinux)));
			else if (OSName.startsWith("Windows"))
				Reader = new BufferedReader(new FileReader(new File(home+separator+ConfigNameWin)));
			else if (OSName.startsWith("Mac"))
				Reader = new BufferedReader(new FileReader(new File(home+separator+ConfigNameMac)));
			// An OS matching none of the three prefixes has no settings file, so the defaults stay.
			if (Reader == null) return;

			String Line;
			// Every line before the header is skipped; the header must equal [popupmenu] exactly,
			// with no extra spaces, and reaching end of file first keeps all defaults.
			do {
				Line = Reader.readLine();
				if (Line == null) return;
				if (Line.equals(BlockpmenuStr)) break;
			} while (true);
			
			Line = Reader.readLine();
			if (Line == null) return;

			// Each section is tested against the current Line; when a title line is absent, the
			// same line is tried against the next section's key, so sections may be left out but
			// not reordered.
			if (Line.startsWith(PmenuTitle0Str)) {
				pmenuTitle0 = Line.substring(PmenuTitle0Str.length());

				Line = Reader.readLine();
				if (Line == null) return;

				// If the line after title0= is not an action0= line, the default action list stays
				// and that line goes on to the title1= test.
				if (Line.startsWith(PmenuAction0Str)) {
					// The defaults are dropped here; for example the lines "action0=eog", "$F",
					// "title1=Map" give ["eog", "$F"], and the title1 line is left in Line.
					pmenuaction0.clear();
					pmenuaction0.add(Line.substring(PmenuAction0Str.length()));

					while (true) {
						Line = Reader.readLine();
						if (Line == null) return;
						// Every following line, blank ones included, becomes another element until
						// a title1= line appears; that line is not read again, so the next block
						// tests it.
						if (Line.startsWith(PmenuTitle1Str)) break;
						pmenuaction0.add(Line);
					}
				} 
			}

			if (Line.startsWith(PmenuTitle1Str)) {
				pmenuTitle1 = Line.substring(PmenuTitle1Str.length());

				Line = Reader.readLine();
				if (Line == null) return;

				if (Line.startsWith(PmenuAction1Str)) {
					pmenuaction1.clear();
					pmenuaction1.add(Line.substring(PmenuAction1Str.length()));

					while (true) {
						Line = Reader.readLine();
						if (Line == null) return;
						// The title2= line ends this list in the same way and is handed to the
						// last block.
						if (Line.startsWith(PmenuTitle2Str)) break;
						pmenuaction1.add(Line);
					}
				} 
			}

			if (Line.startsWith(PmenuTitle2Str)) {
				pmenuTitle2 = Line.substring(PmenuTitle2Str.length());

				Line = Reader.readLine();
				if (Line == null) return;

				if (Line.startsWith(PmenuAction2Str)) {
					pmenuaction2.clear();
					pmenuaction2.add(Line.substring(PmenuAction2Str.length()));

					// The last list has no closing key and takes every remaining line up to end of
					// file.
					while (true) {
						Line = Reader.readLine();
						if (Line == null) return;

						pmenuaction2.add(Line);
					}
				} 
			}
			// Every return, including the early ones at end of file, still runs the finally block,
			// which closes the reader.
			return;	
		} catch (IOException e) {
			// After a read failure, values already parsed stay and the rest keep their defaults.
			if (Reader != null) {
				try { Reader.close(); } catch (IOException e2){}
			}
		} finally {
			if (Reader != null) {
				try { Reader.close(); } catch (IOException e2){}
			}
		}
	}
}
