/*
 * Shows one search's matches in a read-only table, one row per photo. Files and Infos are parallel
 * lists that share the row index. A right-click popup has three items whose titles and command
 * lines come from Config, read each time a table is built. Choosing an item launches that command
 * for the selected row's photo. The static ValidResult flag records whether a result table is
 * open: the constructor sets it, setInValid clears it, and atClose asks for confirmation only
 * while it is set.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** 検索結果を表で表示するウィンドウ */
public class FileTbl extends JFrame
{
	/** 表の見出し */
	private static final String[] Columns = { "ファイル", "撮影日時", "緯度", "経度", "幅x高さ", "タイトル", "タグ" };

	/** 検索結果が表示されているか */
	private static boolean ValidResult = false;

	/** 検索結果の表 */
	final JTable Table;
	/** 右クリックのメニュー */
	final JPopupMenu Menu = new JPopupMenu();
	/** 一致したファイル */
	private final List<File> Files;
	/** 一致したファイルの情報 */
	private final List<FileInfo> Infos;

	/** 一致した写真ごとに1行の表を作って表示する */
	FileTbl(List<File> Files, List<FileInfo> Infos)
	{
		super("検索結果");
		this.Files = Files;
		this.Infos = Infos;
		// Overriding isCellEditable makes every cell read-only.
		DefaultTableModel Model = new DefaultTableModel(Columns, 0) {
			@Override
			public boolean isCellEditable(int Row, int Column) { return false; }
		};
		// Row i is filled from both lists at index i, so they must be the same length and in the
		// same order.
		for (int i = 0; i < Files.size(); i++) {
			FileInfo Info = Infos.get(i);
			Model.addRow(new Object[] { Files.get(i).getPath(), Info.getYMDHMSStr(), Info.getLatDMSStr(), Info.getLongDMSStr(),
					Info.getWidth() + "x" + Info.getLines(), Info.getTitle(), Info.getTagString() });
		}
		Table = new JTable(Model);
		add(new JScrollPane(Table));

		// 設定ファイルは表を作るたびに読む
		Config Conf = new Config();
		// There are always exactly three menu items. ConfigTest shows that a title with no action
		// line keeps the default action.
		AddMenu(Conf.getpmenuTitle0(), Conf.getpmenuaction0());
		AddMenu(Conf.getpmenuTitle1(), Conf.getpmenuaction1());
		AddMenu(Conf.getpmenuTitle2(), Conf.getpmenuaction2());
		// Both press and release are passed on because isPopupTrigger is true on press on some
		// platforms and on release on others.
		Table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) { ShowMenu(e); }
			@Override
			public void mouseReleased(MouseEvent e) { ShowMenu(e); }
		});

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// The flag is cleared only when the user confirms and the table is disposed.
				// Answering No leaves the window open and the flag set.
				if (atClose()) setInValid();
			}
		});
		setSize(900, 400);
		setLocationRelativeTo(null);
		setVisible(true);
		// The flag is set only after the window is shown. SrchPhoto builds this table on the event
		// thread.
		ValidResult = true;
	}

	/** 右クリックされた行を選び、メニューを出す */
	private void ShowMenu(MouseEvent e)
	{
		int Row = Table.rowAtPoint(e.getPoint());
		// Clicks that are not popup triggers, and clicks below the last row where rowAtPoint gives
		// -1, show no menu.
		if (! e.isPopupTrigger() || Row < 0) return;
		// The clicked row is selected first because RunAction later reads getSelectedRow.
		Table.setRowSelectionInterval(Row, Row);
		Menu.show(Table, e.getX(), e.getY());
	}

	/** メニュー項目を加える。選ばれたら選択行の写真でアクションを実行する */
	private void AddMenu(String Title, List<String> Action)
	{
		JMenuItem Item = new JMenuItem(Title);
		// The selected row is read when the item is chosen, not when the menu is built.
		Item.addActionListener(e -> RunAction(Table.getSelectedRow(), Action));
		Menu.add(Item);
	}

	/** アクションの$X・$Y・$Fを写真の経度・緯度(10進の度、南緯・西経は負)・フルパスに置き換え、プログラムを起動する */
	private void RunAction(int Row, List<String> Action)
	{
		// No sorter is installed, so the view row index is used directly as the list index.
		FileInfo Info = Infos.get(Row);
		// Values are signed with '.' as the decimal mark. For example, -43.2105 becomes
		// "-43.210500".
		String Long = String.format(Locale.ROOT, "%.6f", Info.getLongtitude());
		String Lat = String.format(Locale.ROOT, "%.6f", Info.getLatitude());
		String Path = Files.get(Row).getAbsolutePath();
		List<String> Command = new ArrayList<String>();
		for (String Arg : Action)
			Command.add(Arg.replace(Config.LonRepalce, Long).replace(Config.LatRepalce, Lat).replace(Config.PathReplace, Path));
		try {
			// The process is started without waiting for it and shares this JVM's standard
			// streams.
			new ProcessBuilder(Command).inheritIO().start();
		} catch (IOException | IndexOutOfBoundsException e) {
			JOptionPane.showMessageDialog(this, "起動できません: " + Command, "エラー", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** 検索結果を閉じるか確認し、[はい]なら表を閉じてtrueを返す */
	boolean atClose()
	{
		// With no valid result there is nothing to confirm, so closing goes ahead.
		if (! isValidResult()) return true;
		if (JOptionPane.showConfirmDialog(this, "検索結果を閉じますか?", "確認", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return false;
		dispose();
		return true;
	}

	/** 検索結果を無効にする */
	static void setInValid() { ValidResult = false; }

	/** 検索結果が表示されているか */
	static boolean isValidResult() { return ValidResult; }
}
