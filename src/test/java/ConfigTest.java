/*
 * Redirects user.home to a temporary folder so Config reads a .srchphoto file written by the test,
 * and restores user.home after all tests. The first test runs a popup action through sh and checks
 * the arguments it receives. The second covers the rules for reading the file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JMenuItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 設定ファイルの読み込みと、結果の表の右クリックメニュー */
class ConfigTest
{
	/**
	 * A static TempDir is shared by every test in the class.
	 */
	@TempDir
	static Path Home;

	/** 元のホームフォルダ */
	static final String UserHome = System.getProperty("user.home");

	@AfterAll
	static void Restore() { System.setProperty("user.home", UserHome); }

	@AfterEach
	void Clean() throws Exception { Gui.Close(); }

	/** 検索結果の行を右クリックして選んだ項目が、設定ファイルのプログラムを写真のパスと位置で起動する */
	@Test
	void PopupRunsConfiguredAction() throws Exception
	{
		Path Out = Home.resolve("args.txt");
		Path Photos = Files.createDirectories(Home.resolve("photos"));
		Files.write(Photos.resolve("b.tif"), PhotoFiles.Tiff(ByteOrder.LITTLE_ENDIAN, null, -22.9519, -43.2105, null, null));
		// The lines after action0 are more arguments. The script prints each argument on its own
		// line into a temporary file and then renames it, so the output appears complete. The "sh"
		// after the script becomes $0, so $F and "$X,$Y" are the printed arguments.
		Files.writeString(Home.resolve(".srchphoto"), String.join("\n", "[popupmenu]", "title0=書き出す", "action0=sh", "-c",
				"printf '%s\\n' \"$@\" > " + Out + ".tmp && mv " + Out + ".tmp " + Out, "sh", "$F", "$X,$Y", "title1=地図"));
		// This must be set before searching, because FileTbl reads Config when the table is built.
		System.setProperty("user.home", Home.toString());

		Gui.OpenAppWin();
		Gui.Fields(Photos.toString(), "", "", "", "", "", "");
		FileTbl Tbl = Gui.Search();
		// A synthetic right-button press at (5, 5), marked as a popup trigger, lands on the only
		// row.
		Gui.Edt(() -> Tbl.Table.dispatchEvent(new MouseEvent(Tbl.Table, MouseEvent.MOUSE_PRESSED, 0,
				InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3)));
		assertTrue(Tbl.Menu.isVisible());
		// title1 has no action line but still appears as a menu item.
		assertEquals("地図", ((JMenuItem)Tbl.Menu.getComponent(1)).getText());
		Gui.Edt(((JMenuItem)Tbl.Menu.getComponent(0))::doClick);
		// The command runs asynchronously, so the test polls for its output file.
		Gui.WaitFor(() -> Files.exists(Out));
		// Expected: the photo's path, then longitude and latitude in signed decimal form.
		assertEquals(List.of(Photos.resolve("b.tif").toString(), "-43.210500,-22.951900"), Files.readAllLines(Out));
	}

	/** 設定ファイルなし、[popupmenu]の前の行、複数行のアクション、アクションの行がないタイトル、ほかのOS */
	@Test
	void ReadingRules() throws Exception
	{
		// A home folder without a config file gives the defaults.
		System.setProperty("user.home", Home.resolve("none").toString());
		Config Default = new Config();
		assertEquals("外部ビューアで表示 [eog, $F]", Default.getpmenuTitle0() + " " + Default.getpmenuaction0());

		Path Dir = Files.createDirectories(Home.resolve("rules"));
		// title0=前 appears before [popupmenu] and is not used. The lines after action0 and action2
		// become extra arguments.
		Files.writeString(Dir.resolve(".srchphoto"), String.join("\n", "title0=前", "[other]", "[popupmenu]", "title0=見る",
				"action0=viewer", "--full", "$F", "title1=地図", "title2=地図2", "action2=browser", "$Y,$X"));
		System.setProperty("user.home", Dir.toString());
		Config Conf = new Config();
		assertEquals("見る 地図 地図2", Conf.getpmenuTitle0() + " " + Conf.getpmenuTitle1() + " " + Conf.getpmenuTitle2());
		assertEquals(List.of("viewer", "--full", "$F"), Conf.getpmenuaction0());
		assertEquals(Default.getpmenuaction1(), Conf.getpmenuaction1());
		assertEquals(List.of("browser", "$Y,$X"), Conf.getpmenuaction2());

		// 3つのどれでもないOSは設定ファイルを読まず、デフォルトのタイトルと空のアクションのまま
		String OSName = System.getProperty("os.name");
		// os.name is changed only for this block and restored in finally.
		System.setProperty("os.name", "FreeBSD");
		try {
			Config Other = new Config();
			assertEquals("外部ビューアで表示 []", Other.getpmenuTitle0() + " " + Other.getpmenuaction0());
		} finally {
			System.setProperty("os.name", OSName);
		}
	}
}
