/*
 * Builds the main search window and keeps its input fields and status label in static fields, so
 * other classes and the tests can read the criteria through the static getters without holding the
 * window. The buttons, Enter in the latitude and longitude fields, and the window's close box all
 * call AppWinHndl. ParseDegree turns latitude or longitude text into signed decimal degrees. The
 * getters use that value directly, and ReCalc writes it back into the field in a fixed form. The
 * static fields stay null until the constructor runs, and each new window replaces them.
 */
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Locale;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** 検索条件を入力するメインウィンドウ。状態はAppWinHndlから呼ぶためstaticに持つ */
public class AppWin extends JFrame
{
	/** 検索フォルダ */
	static JTextField FolderField;
	/** 撮影日(から) */
	static JTextField DateFromField;
	/** 撮影日(まで) */
	static JTextField DateToField;
	/** 緯度 */
	static JTextField LatField;
	/** 経度 */
	static JTextField LongField;
	/** 範囲(km) */
	static JTextField RangeField;
	/** タグ(;区切り) */
	static JTextField TagField;
	/** ステータス表示 */
	static JLabel StatusLabel;

	/** プログラムの開始。メインウィンドウを開く */
	public static void main(String[] args)
	{
		// The window is built and shown on the event thread, as Swing requires.
		SwingUtilities.invokeLater(() -> new AppWin().setVisible(true));
	}

	/** メインウィンドウを作り、各部品を処理に結び付ける */
	AppWin()
	{
		super("写真検索");
		// These assignments overwrite the static fields. Gui.OpenAppWin treats a null StatusLabel
		// as meaning no window has been opened yet.
		FolderField = new JTextField(30);
		DateFromField = new JTextField(10);
		DateToField = new JTextField(10);
		LatField = new JTextField(12);
		LongField = new JTextField(12);
		RangeField = new JTextField(6);
		TagField = new JTextField(30);
		StatusLabel = new JLabel(" ");

		JButton RefButton = new JButton("参照...");
		// The handler receives the folder text as it stands when the button is clicked.
		RefButton.addActionListener(e -> AppWinHndl.SearchFolder(FolderField.getText()));
		LatField.addActionListener(e -> AppWinHndl.EnterLatitude());
		LongField.addActionListener(e -> AppWinHndl.EnterLongtitude());
		JButton SearchButton = new JButton("検索");
		SearchButton.addActionListener(e -> AppWinHndl.SearchClicked());
		JButton CloseButton = new JButton("閉じる");
		CloseButton.addActionListener(e -> AppWinHndl.CloseClicked());

		// Zero rows with one column lets the grid take any number of rows, each given the same
		// height.
		JPanel Panel = new JPanel(new GridLayout(0, 1));
		Panel.add(Row(new JLabel("検索フォルダ"), FolderField, RefButton));
		Panel.add(Row(new JLabel("撮影日"), DateFromField, new JLabel("～"), DateToField, new JLabel("(yyyy/mm/dd)")));
		Panel.add(Row(new JLabel("緯度"), LatField, new JLabel("経度"), LongField, new JLabel("範囲(km)"), RangeField));
		Panel.add(Row(new JLabel("タグ"), TagField, new JLabel("(;区切り)")));
		Panel.add(Row(SearchButton, CloseButton));
		Panel.add(Row(StatusLabel));
		add(Panel);

		// The close box does nothing by itself and goes through the same CloseClicked path as the
		// Close button, which then decides whether to close.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) { AppWinHndl.CloseClicked(); }
		});
		pack();
	}

	/** 部品を左詰めで1行に並べる */
	private static JPanel Row(JComponent... Items)
	{
		JPanel Line = new JPanel(new FlowLayout(FlowLayout.LEFT));
		for (JComponent Item : Items) Line.add(Item);
		return Line;
	}

	/** 選択されたフォルダを検索フォルダに設定する */
	static void setSearchFolder(File Folder) { FolderField.setText(Folder.getPath()); }

	/** 検索フォルダを取得する */
	static String getSearchFolder() { return FolderField.getText().trim(); }
	/** 撮影日(から)を取得する */
	static String getDateFrom() { return DateFromField.getText().trim(); }
	/** 撮影日(まで)を取得する */
	static String getDateTo() { return DateToField.getText().trim(); }
	/** 範囲(km)を取得する */
	static String getRange() { return RangeField.getText().trim(); }
	/** タグを取得する */
	static String getTags() { return TagField.getText(); }
	/** 緯度を10進の度で取得する。未設定ならnull */
	static Double getLatitude() { return ParseDegree(LatField.getText(), 90, 'N', 'S'); }
	/** 経度を10進の度で取得する。未設定ならnull */
	static Double getLongtitude() { return ParseDegree(LongField.getText(), 180, 'E', 'W'); }

	/** ステータス表示を変える */
	static void setStatus(String Message)
	{
		// The label is changed later on the event thread because SrchThread calls this from its
		// own thread. A caller on the event thread sees the new text only after its current event
		// finishes.
		SwingUtilities.invokeLater(() -> StatusLabel.setText(Message));
	}

	/** 入力された緯度を10進の度に計算し直す */
	static void ReCalcLatitude() { ReCalc(LatField, 90, 'N', 'S', "緯度"); }

	/** 入力された経度を10進の度に計算し直す */
	static void ReCalcLongtitude() { ReCalc(LongField, 180, 'E', 'W', "経度"); }

	/** 欄の値を計算し直し、FileInfoと同じ形(例 35.658600N)で表示する */
	private static void ReCalc(JTextField Field, double Max, char Plus, char Minus, String Name)
	{
		Double Degree = ParseDegree(Field.getText(), Max, Plus, Minus);
		if (Degree == null) {
			setStatus(Name + "が正しくありません");
			return;
		}
		// Locale.ROOT keeps '.' as the decimal mark so ParseDegree can read the text back. The
		// sign becomes the suffix: -22.9519 shows as "22.951900S", and 0 takes the Plus letter.
		Field.setText(String.format(Locale.ROOT, "%1$.6f%2$c", Math.abs(Degree), (Degree < 0)? Minus : Plus));
		// A single space, the label's starting text, clears an earlier error.
		setStatus(" ");
	}

	/** 10進("35.6586")か度分秒("35 39 30.96")の値を、末尾のN/S(E/W)を符号にして度に変換する。変換できないか範囲外ならnull */
	private static Double ParseDegree(String Text, double Max, char Plus, char Minus)
	{
		// Upper-casing lets a lowercase suffix work, so "139 44 42w" ends in W.
		String Value = Text.trim().toUpperCase();
		int Sign = 1;
		// Only one trailing hemisphere letter is removed. A leading minus in the number still
		// works, so "-22.9519" becomes negative.
		if (Value.endsWith(String.valueOf(Plus)) || Value.endsWith(String.valueOf(Minus))) {
			if (Value.endsWith(String.valueOf(Minus))) Sign = -1;
			Value = Value.substring(0, Value.length() - 1).trim();
		}
		// An empty string splits into one empty part, which parseDouble rejects, so an empty field
		// gives null.
		String[] Parts = Value.split("\\s+");
		// Degrees, minutes and seconds make at most three parts, so "35 1 2 3" is rejected.
		if (Parts.length > 3) return null;
		double Degree = 0.0;
		try {
			// Part i is divided by 60 to the power i. For "35 39 30.96" that gives 35 + 39/60 +
			// 30.96/3600 = 35.6586.
			for (int i = 0; i < Parts.length; i++)
				Degree += Double.parseDouble(Parts[i]) / Math.pow(60, i);
		} catch (NumberFormatException e) {
			return null;
		}
		// Written as a negated comparison so that a NaN result, which parseDouble accepts as
		// "NaN", also returns null. The limit itself is allowed: 90 passes and 91 fails.
		if (! (Math.abs(Degree) <= Max)) return null;
		return Sign * Degree;
	}
}
