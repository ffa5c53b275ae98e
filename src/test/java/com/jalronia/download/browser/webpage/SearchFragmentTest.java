package com.jalronia.download.browser.webpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.jalronia.download.R;
import com.jalronia.download.RunApp;
import com.jalronia.download.Screen;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.ui.v2.ui.activity.AddSearchUrlActivity;
import com.jalronia.download.ui.v2.ui.activity.AgentWebActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search tab: hot words from the server, a typed search in the in-app browser, saved sites. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void hotWordsSearchAndSavedSitesOpenInTheInAppBrowser() throws Exception {
        String id = Long.toString(System.nanoTime(), 36);
        BackendServer.start().publish("word-" + id, Collections.singletonMap("a.txt", new byte[]{1}));
        Activity main = RunApp.launch("");
        main.findViewById(R.id.tab_find).performClick();
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "word-" + id) != null);

        EditText input = main.findViewById(R.id.search_url_edit);
        input.requestFocus(); // the user taps the box, and the system gives it focus
        shadowOf(main).setCurrentFocus(input);
        input.setText("cats " + id);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AgentWebActivity browser = Screen.next(main, AgentWebActivity.class);
        WebView web = Screen.last(browser.getWindow().getDecorView(), WebView.class);
        assertEquals("https://www.baidu.com/s?wd=cats%20" + id, shadowOf(web).getLastLoadedUrl());

        // The last shortcut, 添加, opens the add-site popup; the saved site joins the shortcuts.
        RecyclerView webs = main.findViewById(R.id.webs);
        webs.getChildAt(webs.getChildCount() - 1).performClick();
        ((EditText) main.findViewById(R.id.web_site_name)).setText("site-" + id);
        ((EditText) main.findViewById(R.id.web_site_url)).setText("https://site.example/" + id);
        main.findViewById(R.id.save).performClick();
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "site-" + id) != null);
        Screen.click(main, "site-" + id);
        // The browser already open loads the site in place.
        assertEquals(AgentWebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://site.example/" + id, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theEngineDropDownAddsAnEngineThatCanBeChosen() throws Exception {
        String name = "engine-" + Long.toString(System.nanoTime(), 36);
        Activity main = RunApp.launch("");
        main.findViewById(R.id.tab_find).performClick();
        main.findViewById(R.id.url_select).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_search_url).performClick();
        AddSearchUrlActivity add = Screen.next(main, AddSearchUrlActivity.class);
        ((EditText) add.findViewById(R.id.name)).setText(name);
        ((EditText) add.findViewById(R.id.url)).setText("https://engine.example/?q=");
        add.findViewById(R.id.save).performClick();

        main.findViewById(R.id.url_select).performClick(); // the drop-down lists the saved engine
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screen.waitFor(() -> Screen.find(list, name) != null);
        ((View) Screen.find(list, name).getParent()).performClick();
        assertEquals(name, ((TextView) main.findViewById(R.id.engineName)).getText().toString());
        assertEquals(name, AppConfig.getSearchEngineName());
    }
}
