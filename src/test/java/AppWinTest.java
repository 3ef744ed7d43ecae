/*
 * Tests latitude and longitude conversion through the real window. Each test sets a field's text
 * and posts an action event on the event thread, just as pressing Enter would. The window is
 * opened once and shared.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** メインウィンドウと緯度・経度の計算し直し */
class AppWinTest
{
	@BeforeAll
	static void Open() throws Exception { Gui.OpenAppWin(); }

	/** 度分秒で入力してEnterを押すと10進の度で表示される */
	@Test
	void EnterLatitudeInDms() throws Exception
	{
		Gui.Edt(() -> {
			AppWin.LatField.setText("35 39 30.96");
			// postActionEvent fires the field's listener, as Enter does.
			AppWin.LatField.postActionEvent();
		});
		assertEquals("35.658600N", Gui.Get(AppWin.LatField::getText));
		assertEquals(35.6586, AppWin.getLatitude(), 1e-9);
	}

	/** 10進と度分秒、N/S/E/Wの符号、読めない値、範囲外 */
	@Test
	void ReCalcRules() throws Exception
	{
		// 139 + 44/60 + 42/3600 = 139.745. The lowercase w is accepted and makes the value
		// negative.
		assertEquals("139.745000W", ReCalc(AppWin.LongField, "139 44 42w"));
		assertEquals(-139.745, AppWin.getLongtitude(), 1e-9);
		assertEquals("22.951900S", ReCalc(AppWin.LatField, "-22.9519"));
		assertEquals("22.951900S", ReCalc(AppWin.LatField, "22.951900S"));
		assertEquals("180.000000E", ReCalc(AppWin.LongField, "180 E"));

		// Rejected input is left unchanged in the field. The status can be read at once because
		// setStatus queued its update before Gui.Get's task.
		for (String Bad : new String[] { "abc", "91", "35 1 2 3", "" }) {
			assertEquals(Bad, ReCalc(AppWin.LatField, Bad));
			assertEquals("緯度が正しくありません", Gui.Get(AppWin.StatusLabel::getText));
			assertNull(AppWin.getLatitude());
		}
		assertEquals("181", ReCalc(AppWin.LongField, "181"));
		assertEquals("経度が正しくありません", Gui.Get(AppWin.StatusLabel::getText));
		// The longitude field is cleared so later tests in the same JVM do not inherit a value.
		Gui.Edt(() -> AppWin.LongField.setText(""));
	}

	/** 欄に入力してEnterを押し、表示された値を返す */
	private static String ReCalc(JTextField Field, String Text) throws Exception
	{
		Gui.Edt(() -> {
			Field.setText(Text);
			Field.postActionEvent();
		});
		return Gui.Get(Field::getText);
	}
}
