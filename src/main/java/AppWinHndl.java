/*
 * Static handlers behind the main window's controls. A directory chooser passes the chosen folder
 * to AppWin. The search and close buttons check the current searcher's file table before they
 * start a new SrchThread or exit. The searcher lives in a static field that is set from outside
 * through setSearcher.
 */
import javax.swing.JFileChooser;

/** AppWinに画面の見た目を変えるの関数群を作る。内部でイベントの処理などもする */
public class AppWinHndl
{
	/** 検索エンジン */
	private static SrchPhoto Searcher;

	/** 検索処理スレッド */
	private static SrchThread SearchThread = null;

    /** フォルダ選択ダイアログを開き、選択されたフォルダを検索フォルダに設定する */
	public static void SearchFolder(String BasePath)
	{
		//ファイルチューザを生成
		JFileChooser LFileChooser = new JFileChooser(BasePath);
		// Because only directories can be selected, getSelectedFile returns the folder itself; on
		// cancel the search folder stays as it was.
		LFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		//ファイル選択ダイアログを表示
		if (LFileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
			AppWin.setSearchFolder(LFileChooser.getSelectedFile());
	}

	/** 内部管理している、SrchPhotoの情報をgetする */
	static SrchPhoto getSearcher() { return Searcher ; }

	/** 内部管理している、SrchPhotoを設定する */
	static void setSearcher(SrchPhoto srchr) { Searcher = srchr ; }

    /** 緯度を手入力 */
	public static void EnterLatitude()
	{
		AppWin.ReCalcLatitude();
	}

    /** 経度を手入力 */
	public static void EnterLongtitude()
	{
		AppWin.ReCalcLongtitude();
	}

    /** [検索]ボタンクリック処理 */
	public static void SearchClicked()
	{
		// A new search starts only when there is no searcher or file table yet, or when atClose()
		// returns true; the shared result is marked invalid before the thread starts.
		if (AppWinHndl.getSearcher() != null) {
			FileTbl FTbl = AppWinHndl.getSearcher().getFileTbl();
			if (FTbl != null) {
				if (! FTbl.atClose()) return;
				FileTbl.setInValid();
			}
		}
		SearchThread = new SrchThread();
		SearchThread.start();
	}

    /** [閉じる]ボタンクリック処理 */
	public static void CloseClicked()
	{
		// Without a valid result the program exits at once; otherwise it exits only when atClose()
		// returns true.
		if (! FileTbl.isValidResult()) System.exit(0);
		FileTbl FTbl = AppWinHndl.getSearcher().getFileTbl();
		if (FTbl == null) return;
		if (FTbl.atClose()) {
			FileTbl.setInValid();
			System.exit(0);
		}
	}
}
