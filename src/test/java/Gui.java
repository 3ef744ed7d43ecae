/*
 * Helpers for tests that drive the Swing windows. They open the shared main window once, run code
 * or read values on the event thread, poll until a condition holds, fill in the criteria fields,
 * start a search and wait for its table, close result tables, and answer confirmation dialogs from
 * a background thread.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** 画面を使うテストの手助け */
class Gui
{
	/** メインウィンドウをAppWin.mainで1度だけ開く */
	static void OpenAppWin() throws InterruptedException
	{
		// The static window state is shared by all test classes in the JVM, so the window is
		// opened only if none exists yet.
		if (AppWin.StatusLabel == null) AppWin.main(new String[0]);
		WaitFor(() -> AppWin.StatusLabel != null && AppWin.StatusLabel.isShowing());
	}

	/** イベントスレッドで実行し、終わるまで待つ */
	static void Edt(Runnable Task) throws Exception { SwingUtilities.invokeAndWait(Task); }

	/** イベントスレッドで値を読む */
	static <T> T Get(Supplier<T> Task) throws Exception
	{
		// A list holds the value because the lambda cannot assign to a local variable.
		List<T> Result = new ArrayList<T>();
		Edt(() -> Result.add(Task.get()));
		return Result.get(0);
	}

	/** 条件が満たされるまで10秒まで待つ */
	static void WaitFor(BooleanSupplier Condition) throws InterruptedException
	{
		// Polls at most 200 times at 50 ms, about 10 seconds. The final assert fails the test on
		// timeout.
		for (int i = 0; i < 200 && ! Condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(Condition.getAsBoolean());
	}

	/** 画面の検索条件を設定する */
	static void Fields(String Folder, String From, String To, String Lat, String Long, String Range, String Tags) throws Exception
	{
		Gui.Edt(() -> {
			AppWin.FolderField.setText(Folder);
			AppWin.DateFromField.setText(From);
			AppWin.DateToField.setText(To);
			AppWin.LatField.setText(Lat);
			AppWin.LongField.setText(Long);
			AppWin.RangeField.setText(Range);
			AppWin.TagField.setText(Tags);
		});
	}

	/** [検索]をクリックし、新しい検索結果の表を待つ */
	static FileTbl Search() throws Exception
	{
		// The previous searcher is remembered so the wait succeeds only once a new search has
		// registered and built its table.
		SrchPhoto Old = AppWinHndl.getSearcher();
		Edt(AppWinHndl::SearchClicked);
		WaitFor(() -> AppWinHndl.getSearcher() != Old && AppWinHndl.getSearcher().getFileTbl() != null);
		return AppWinHndl.getSearcher().getFileTbl();
	}

	/** 開いている結果の表を全て閉じて検索結果を無効にする。テストが途中で失敗しても次のテストが確認ダイアログで止まらないように */
	static void Close() throws Exception
	{
		// Disposing directly skips atClose and its confirmation.
		Edt(() -> {
			for (Frame Win : Frame.getFrames())
				if (Win instanceof FileTbl) Win.dispose();
		});
		// Clearing the flag makes the next search start without asking.
		FileTbl.setInValid();
	}

	/** 次に出る確認ダイアログのIndex番目のボタン(0:はい 1:いいえ)を押す */
	static void Answer(int Index)
	{
		// Must be called before the action that opens the dialog, because the modal dialog blocks
		// the caller until it is answered. A separate thread polls for a showing JDialog for up to
		// about 10 seconds.
		new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window Win : Window.getWindows()) {
					if (Win instanceof JDialog && Win.isShowing()) {
						List<AbstractButton> Buttons = new ArrayList<AbstractButton>();
						Buttons((Container)Win, Buttons);
						// The click runs on the event thread. Index counts buttons in the
						// depth-first order that Buttons collects them.
						SwingUtilities.invokeLater(Buttons.get(Index)::doClick);
						return;
					}
				}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		}).start();
	}

	/** 部品の中のボタンを順に集める */
	private static void Buttons(Container Parent, List<AbstractButton> Buttons)
	{
		for (java.awt.Component Child : Parent.getComponents()) {
			if (Child instanceof AbstractButton) Buttons.add((AbstractButton)Child);
			else if (Child instanceof Container) Buttons((Container)Child, Buttons);
		}
	}
}
