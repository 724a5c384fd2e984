/*
 * Checks the helpers on their own, mostly without opening screens: the buffered preferences, the
 * advertising-id encoding, StringTools' checks and formats, and two adapters. The adapters are
 * driven directly, by calling their create, bind, instantiate and destroy methods with plain views
 * rather than through a working list or pager. The base resets DBaseManager's shared instance
 * before each test, so each test gets a new manager.
 */
package com.selrabex.colorpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrabex.colorpaper.adapter.RecyclerImageAdapter;
import com.selrabex.colorpaper.client.R;
import com.selrabex.colorpaper.utils.AaidTools;
import com.selrabex.colorpaper.utils.DBaseManager;
import com.selrabex.colorpaper.utils.GeneralPagerAdapter;
import com.selrabex.colorpaper.utils.StringTools;

import org.junit.Test;

import java.util.Arrays;

/** Preferences, utilities, the endless carousel adapter and the pager adapter. */
public class UtilitiesTest extends AppTestBase {

    @Test
    public void preferencesAreWrittenOnlyOnSave() {
        DBaseManager manager = DBaseManager.getInstance(app);
        // addParam only buffers. Before save(), getValue returns "" for the key, and the
        // two-argument form returns the default it is given.
        manager.addParam("adChannel", "facebook");
        assertEquals("", manager.getValue("adChannel"));
        assertEquals("none", manager.getValue("adChannel", "none"));

        manager.save();
        // The SharedPreferences file is read directly here, bypassing the manager, to prove that
        // save() actually wrote the value.
        assertEquals("facebook", app.getSharedPreferences("Super_Wallpapaer", Context.MODE_PRIVATE).getString("adChannel", null));
    }

    @Test
    public void adIdBecomesA22CharacterAccountId() {
        // The 36-character id holds 32 hex digits, which make 16 bytes. Base64 of 16 bytes is 24
        // characters with "==" padding and 22 without, so "A:" plus 22 gives the expected length
        // of 24.
        String id = AaidTools.generateObfuscatedAccountId("38400000-8cf0-11bd-b23e-10b96e40000d");
        assertEquals(24, id.length());
        assertTrue(id.startsWith("A:"));
        // The decoded bytes must equal the id's hex digits with the dashes removed. Upper-case
        // digits here and lower-case "abc" below both convert.
        assertArrayEquals(AaidTools.hexString2bytes("384000008CF011BDB23E10B96E40000D"), Base64.decode(id.substring(2), Base64.DEFAULT));
        // An odd number of digits is padded with a low zero nibble, so "abc" gives 0xAB and 0xC0.
        assertArrayEquals(new byte[]{(byte) 0xAB, (byte) 0xC0}, AaidTools.hexString2bytes("abc"));
        // An empty id gives null rather than a bare "A:".
        assertNull(AaidTools.generateObfuscatedAccountId(""));
    }

    @Test
    public void stringToolsCheckAndFormat() {
        // isNull counts null, blank text and the lower-case word null, but not NULL. isEmpty also
        // counts NULL and whitespace of any kind.
        assertTrue(StringTools.isNull(null) && StringTools.isNull(" ") && StringTools.isNull("null"));
        assertFalse(StringTools.isNull("NULL"));
        assertTrue(StringTools.isEmpty("NULL") && StringTools.isEmpty(" \t\r\n"));
        assertFalse(StringTools.isEmpty(" x "));
        // The two numbers differ only in their second digit, and isMobile rejects the one with 2
        // there.
        assertTrue(StringTools.isMobile("13912345678"));
        assertFalse(StringTools.isMobile("12912345678"));
        assertTrue(StringTools.isEmail("a@b"));
        assertTrue(StringTools.isIntStr("-12") && StringTools.isFloatStr("1.5"));
        assertFalse(StringTools.isIntStr("1.5") || StringTools.isFloatStr("null") || StringTools.isIntStr("abc"));
        // Numbers of 15 and 18 digits pass, while 16 digits fail.
        assertTrue(StringTools.isIdCard("123456789012345") && StringTools.isIdCard("123456789012345678"));
        assertFalse(StringTools.isIdCard("1234567890123456"));
        assertTrue(StringTools.isWebsite("https://x") && !StringTools.isWebsite("ftp://x"));
        // One CJK character plus one ASCII letter must measure 2.0.
        assertEquals(2.0, StringTools.getLength("\u4e2da"), 0);
        assertEquals("1,234,567", StringTools.toDivision("1234567"));
        assertEquals("1,234.50", StringTools.moneyFormat(1234.5, 2));
        // formatCash drops the trailing zero that moneyFormat keeps. It rounds 1234.4 to "1,234"
        // at zero places and turns null into "".
        assertEquals("1,234.5", StringTools.formatCash("1234.50", 2));
        assertEquals("1,234", StringTools.formatCash(1234.4, 0));
        assertEquals("", StringTools.formatCash(null, 2));
        // The expected "hithere" keeps the text inside the tags but loses the space between them.
        assertEquals("hithere", StringTools.removeHtmlTagWithContent("<b>hi</b> <i>there</i>"));
        // Only the digits 0 to 8 may appear, twenty of them.
        assertTrue(StringTools.randomVerify(20).matches("[0-8]{20}"));
        // The prefix must be followed by exactly 14 digits.
        assertTrue(StringTools.getUUID("P").matches("P\\d{14}"));
    }

    @Test
    public void carouselAdapterBindsImageAndLabelWrappingOverItsItems() {
        RecyclerImageAdapter adapter = new RecyclerImageAdapter();
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new LinearLayoutManager(app));
        parent.setAdapter(adapter);
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);
        // With no items added yet, layout creates no rows.
        assertEquals(0, parent.getChildCount());

        adapter.addItem(R.mipmap.s_img01, R.string.guide_theme_1);
        adapter.addItem(R.mipmap.s_img02, R.string.guide_theme_2);
        RecyclerImageAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        // With two items, position 7 binds the second one (7 mod 2 = 1). getItemCount reports
        // Integer.MAX_VALUE, so the list has no reachable end.
        adapter.onBindViewHolder(holder, 7);

        TextView label = holder.itemView.findViewById(R.id.iv_text);
        assertEquals(app.getString(R.string.guide_theme_2), label.getText().toString());
        assertTrue(shows(holder.itemView.findViewById(R.id.iv_image), R.mipmap.s_img02));
        assertEquals(Integer.MAX_VALUE, adapter.getItemCount());
    }

    @Test
    public void pagerAdapterRemovesThePageThePagerDestroysAfterTheListChanges() {
        GeneralPagerAdapter adapter = new GeneralPagerAdapter();
        FrameLayout pager = new FrameLayout(app);
        View first = new View(app);
        View second = new View(app);
        adapter.setDataSource(Arrays.asList(first, second));
        adapter.instantiateItem(pager, 0);
        Object page = adapter.instantiateItem(pager, 1);

        // The list shrinks to one view before destroyItem at position 1, which no longer exists in
        // it. The page is therefore taken from the object passed in, so the second view is removed
        // and the first stays.
        adapter.setDataSource(Arrays.asList(new View(app)));
        adapter.destroyItem(pager, 1, page);
        assertEquals(-1, pager.indexOfChild(second));
        assertEquals(0, pager.indexOfChild(first));
    }
}
