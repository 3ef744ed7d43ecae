import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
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

	/** 一致した写真ごとに1行の表を作って表示する */
	FileTbl(List<File> Files, List<FileInfo> Infos)
	{
		super("検索結果");
		DefaultTableModel Model = new DefaultTableModel(Columns, 0) {
			@Override
			public boolean isCellEditable(int Row, int Column) { return false; }
		};
		for (int i = 0; i < Files.size(); i++) {
			FileInfo Info = Infos.get(i);
			Model.addRow(new Object[] { Files.get(i).getPath(), Info.getYMDHMSStr(), Info.getLatDMSStr(), Info.getLongDMSStr(),
					Info.getWidth() + "x" + Info.getLines(), Info.getTitle(), Info.getTagString() });
		}
		Table = new JTable(Model);
		add(new JScrollPane(Table));

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (atClose()) setInValid();
			}
		});
		setSize(900, 400);
		setLocationRelativeTo(null);
		setVisible(true);
		ValidResult = true;
	}

	/** 検索結果を閉じるか確認し、[はい]なら表を閉じてtrueを返す */
	boolean atClose()
	{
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
