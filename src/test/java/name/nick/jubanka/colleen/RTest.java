/*
 * Robolectric tests that check the generated R class against the app's packaged resources and
 * manifest. Every test reads through the shared app and res fields. The tests cover resource
 * names, paired string arrays, views inside layouts, menu items, custom attribute indices, and the
 * theme, drawables, raw and XML resources. Each test fails on the first assertion that does not
 * hold.
 */
package name.nick.jubanka.colleen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import java.io.InputStream;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
	/**
	 * JUnit builds a new instance for each test method, so these fields are fetched again for
	 * every test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final Resources res = app.getResources();

	@Test
	public void everyIdNamesItsResource() throws Exception {
		for (Class<?> type : R.class.getClasses()) {
			// styleable is skipped because its fields are int arrays and attribute indices, not
			// resource ids, so getInt or getResourceName would fail on them.
			if (type == R.styleable.class) continue;
			// The nested class's simple name is the resource type. For example, R.id.header must
			// resolve to the app package followed by ":id/header".
			for (Field f : type.getFields())
				assertEquals(app.getPackageName() + ":" + type.getSimpleName() + "/" + f.getName(),
						res.getResourceName(f.getInt(null)));
		}
	}

	@Test
	public void listsGiveTheirTextsAndPairUp() {
		String[] aspect = res.getStringArray(R.array.aspect);
		assertEquals(res.getString(R.string.asp_portrait), aspect[0]);
		assertEquals(res.getString(R.string.asp_both), aspect[2]);
		// Each pair is a list of display labels and its list of values. Equal lengths mean every
		// label position has a value at the same index.
		int[][] pairs = {{R.array.aspect, R.array.aspect_values}, {R.array.artifact, R.array.artifact_values},
				{R.array.machine, R.array.machine_values}, {R.array.frameskip, R.array.frameskip_values},
				{R.array.mixrate, R.array.mixrate_values}, {R.array.derotkeys, R.array.derotkeys_values},
				{R.array.changes_strings, R.array.changes_versions}};
		for (int[] p : pairs)
			assertEquals(res.getResourceName(p[0]), res.getStringArray(p[0]).length, res.getStringArray(p[1]).length);
	}

	@Test
	public void layoutsHoldTheirViews() {
		LayoutInflater inflater = LayoutInflater.from(app);
		// Inflating with a null parent checks that each layout stands on its own. findViewById
		// then searches the returned tree.
		View keymap = inflater.inflate(R.layout.extended_keymap, null);
		for (int id : new int[] {R.id.header, R.id.keyinput, R.id.note}) assertNotNull(keymap.findViewById(id));
		View footer = inflater.inflate(R.layout.file_selector_footer, null);
		// The footer layout's root view must carry the id itself, not just contain a view with
		// that id.
		assertEquals(R.id.footer, footer.getId());
		for (int id : new int[] {R.id.fsel_ok, R.id.fsel_cancel}) assertNotNull(footer.findViewById(id));
		View row = inflater.inflate(R.layout.file_selector_row, null);
		for (int id : new int[] {R.id.fsel_image, R.id.fsel_text}) assertNotNull(row.findViewById(id));
		View slider = inflater.inflate(R.layout.slider_dialog, null);
		for (int id : new int[] {R.id.slider, R.id.setting}) assertNotNull(slider.findViewById(id));
	}

	@Test
	public void menusHoldTitledItemsWithIcons() {
		assertMenu(R.menu.fsel_menu, new int[] {R.id.menu_search}, new int[] {R.string.fselmenu_search});
		assertMenu(R.menu.menu,
				new int[] {R.id.menu_open, R.id.menu_nextdisk, R.id.menu_softkbd, R.id.menu_preferences, R.id.menu_quit},
				new int[] {R.string.menu_open, R.string.menu_nextdisk, R.string.menu_softkbd, R.string.menu_preferences, R.string.menu_quit});
	}

	private void assertMenu(int menuRes, int[] ids, int[] titles) {
		// PopupMenu needs an anchor view. A bare View is enough here, since the menu is only
		// inflated and never shown.
		PopupMenu popup = new PopupMenu(app, new View(app));
		popup.inflate(menuRes);
		Menu menu = popup.getMenu();
		// Item count and order must match exactly, because index i is compared against ids[i] and
		// titles[i].
		assertEquals(ids.length, menu.size());
		for (int i = 0; i < ids.length; i++) {
			MenuItem item = menu.getItem(i);
			assertEquals(ids[i], item.getItemId());
			assertEquals(res.getString(titles[i]), item.getTitle().toString());
			assertNotNull(item.getIcon());
		}
	}

	@Test
	public void customAttributesReadAtTheirIndices() {
		// One attribute set holds all four attributes. Each styleable reads only the attributes it
		// declares.
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.min, "2").addAttribute(R.attr.max, "9")
				.addAttribute(R.attr.suffix, "ms").addAttribute(R.attr.ext, "true").build();
		TypedArray slider = app.obtainStyledAttributes(attrs, R.styleable.SliderPreference);
		// "2" must read back as 2. A wrong index would return the default 0.
		assertEquals(2, slider.getInt(R.styleable.SliderPreference_min, 0));
		assertEquals(9, slider.getInt(R.styleable.SliderPreference_max, 0));
		assertEquals("ms", slider.getString(R.styleable.SliderPreference_suffix));
		TypedArray keymap = app.obtainStyledAttributes(attrs, R.styleable.KeymapPreference);
		// The default is false, so the test passes only if ext is read from its declared index.
		assertTrue(keymap.getBoolean(R.styleable.KeymapPreference_ext, false));
	}

	@Test
	public void themeDrawablesRawAndXmlOpen() throws Exception {
		assertEquals(R.style.MainTheme, app.getApplicationInfo().theme);
		assertEquals(R.drawable.icon, app.getApplicationInfo().icon);
		assertEquals(res.getString(R.string.app_name), app.getApplicationInfo().loadLabel(app.getPackageManager()));
		Resources.Theme theme = res.newTheme();
		theme.applyStyle(R.style.MainTheme, true);
		// colorBackground must resolve through MainTheme or one of its parents.
		assertTrue(theme.resolveAttribute(android.R.attr.colorBackground, new TypedValue(), true));
		// Each drawable is loaded with the theme, so drawables that refer to theme attributes can
		// resolve them.
		for (Field f : R.drawable.class.getFields()) assertNotNull(res.getDrawable(f.getInt(null), theme));
		try (InputStream in = res.openRawResource(R.raw.pd2012)) {
			// A first read of -1 means the stream is already at its end, so the raw resource is
			// expected to be empty.
			assertEquals(-1, in.read());
		}
		XmlResourceParser xml = res.getXml(R.xml.preferences);
		while (xml.next() != XmlResourceParser.START_TAG);
		assertEquals("PreferenceScreen", xml.getName());
	}
}
