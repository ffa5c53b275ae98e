/*
 * Drives the search tab of the launched app and the in-app browser AgentWebActivity, asserting on
 * the URLs that the Robolectric WebView shadow records as loaded. Hot words and recommended sites
 * come from BackendServer and appear by their published names; tests click them and take the next
 * started activity through Screen.next. The browser test plays the page's part by hand: it calls
 * the WebViewClient callbacks and the JavaScript interface itself, because the shadow WebView runs
 * no page. Other tests cover the VIP gate on a tool and adding a search engine through the
 * drop-down.
 */
package com.jalronia.download.browser.webpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.jalronia.download.R;
import com.jalronia.download.RunApp;
import com.jalronia.download.Screen;
import com.jalronia.download.ui.v1.activity.BuyVipActivity;
import com.jalronia.download.config.AppConfig;
import com.jalronia.download.ui.v2.ui.activity.AddSearchUrlActivity;
import com.jalronia.download.ui.v2.ui.activity.AgentWebActivity;
import com.jalronia.download.ui.v2.ui.activity.BrowserCollectActivity;
import com.jalronia.download.ui.v2.ui.activity.RecommendSiteActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

/** The search tab: hot words from the server, a typed search in the in-app browser, saved sites, tools. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Test
    public void hotWordsSearchAndSavedSitesOpenInTheInAppBrowser() throws Exception {
        String id = Long.toString(System.nanoTime(), 36);
        // Publishes a torrent named word-<id>, and the test waits until that name shows among the
        // tab's hot words.
        BackendServer.start().publish("word-" + id, Collections.singletonMap("a.txt", new byte[]{1}));
        Activity main = RunApp.launch("");
        main.findViewById(R.id.tab_find).performClick();
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "word-" + id) != null);

        EditText input = main.findViewById(R.id.search_url_edit);
        input.requestFocus(); // the user taps the box, and the system gives it focus
        // The shadow's current focus is set as well, so the activity reports the box as focused,
        // as requestFocus would achieve on a device.
        shadowOf(main).setCurrentFocus(input);
        input.setText("cats " + id);
        // Enter submits the search. The typed text is appended to the default engine's query
        // prefix with its space encoded as %20, so "cats kf12oi" ends in "wd=cats%20kf12oi".
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AgentWebActivity browser = Screen.next(main, AgentWebActivity.class);
        // Screen.last takes the last WebView found under the browser's decor view, and its shadow
        // records each loadUrl call.
        WebView web = Screen.last(browser.getWindow().getDecorView(), WebView.class);
        assertEquals("https://www.baidu.com/s?wd=cats%20" + id, shadowOf(web).getLastLoadedUrl());

        // The last shortcut, 添加, opens the add-site popup; the saved site joins the shortcuts.
        RecyclerView webs = main.findViewById(R.id.webs);
        webs.getChildAt(webs.getChildCount() - 1).performClick();
        ((EditText) main.findViewById(R.id.web_site_name)).setText("site-" + id);
        ((EditText) main.findViewById(R.id.web_site_url)).setText("https://site.example/" + id);
        // Saving closes the popup's form. The new shortcut is then waited for by its name before
        // it is clicked.
        main.findViewById(R.id.save).performClick();
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "site-" + id) != null);
        Screen.click(main, "site-" + id);
        // The browser already open loads the site in place.
        assertEquals(AgentWebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://site.example/" + id, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theBrowserSniffsAPagesVideoAndMagnetAndCollectsThePage() throws Exception {
        String id = Long.toString(System.nanoTime(), 36);
        String video = "http://parse.example/clip-" + id + ".mp4";
        // The page holds one direct video link and one magnet link whose info hash is "ab"
        // repeated 20 times, 40 characters. These are the two downloads the sniffer should count.
        String html = "<html><body><a href=\"" + video + "\">clip</a> <a href=\"magnet:?xt=urn:btih:" + "ab".repeat(20) + "\">m</a></body></html>";
        // The page is published as a one-file torrent, so the server serves page.html at the URL
        // below, which is fetched again later to feed the bridge.
        String hash = BackendServer.start().publish("page-" + id, Collections.singletonMap("page.html", html.getBytes(StandardCharsets.UTF_8)));
        String page = "http://parse.example/files/" + hash + "/0/page.html";
        Activity main = RunApp.launch("");
        main.findViewById(R.id.tab_find).performClick();
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "page-" + id) != null);
        Screen.click(main, "page-" + id);
        AgentWebActivity browser = Screen.next(main, AgentWebActivity.class);
        WebView web = Screen.last(browser.getWindow().getDecorView(), WebView.class);

        // The host's part: the user follows a result to the page, which starts loading.
        WebViewClient client = shadowOf(web).getWebViewClient();
        web.loadUrl(page);
        // onPageStarted is called by hand, because the shadow WebView's loadUrl does not invoke
        // client callbacks.
        client.onPageStarted(web, page, null);
        browser.findViewById(R.id.toolbar_more).performClick();
        // The popup menu is a private field of the fragment in R.id.content, so it is read by name
        // through ReflectionHelpers; renaming that field breaks this line.
        PopupMenu menu = ReflectionHelpers.getField(browser.getSupportFragmentManager().findFragmentById(R.id.content), "popupMenu");
        menu.getMenu().performIdentifierAction(R.id.item_collect, 0); // 添加收藏 tapped in the shown menu

        // On the page's finish the app injects its script, which hands the page back to its interface.
        client.onPageFinished(web, page);
        // The injected script arrives as a javascript: URL, so it shows as the last loaded URL;
        // the shadow does not run it.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.getWebCode.jsAndroid("));
        // Fetches the page's HTML from the server and passes it to the JsBridge registered as
        // getWebCode, which is what the injected script would do.
        try (InputStream in = new URL(page).openStream()) {
            ((WebBrowserFragment.JsBridge) shadowOf(web).getJavascriptInterface("getWebCode")).jsAndroid(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The two finds, the video and the magnet, produce the label with the count 2.
        Screen.waitFor(() -> Screen.find(browser.getWindow().getDecorView(), "检测到2个下载") != null);
        Screen.click(browser, "检测到2个下载");
        Screen.click(browser, video);
        // Clicking the video entry fills the last EditText in the browser with its URL; the
        // download button then hands that URL over to main.
        assertEquals(video, Screen.last(browser.getWindow().getDecorView(), EditText.class).getText().toString());
        Screen.click(browser, "下载");
        assertEquals(video, ((EditText) main.findViewById(R.id.urlInput)).getText().toString());

        // The page was collected from the browser menu earlier, and the collections screen lists
        // it by its URL.
        Screen.click(main, "网址收藏");
        BrowserCollectActivity collected = Screen.next(main, BrowserCollectActivity.class);
        assertEquals(page, Screen.find(collected.getWindow().getDecorView(), page).getText().toString());
    }

    @Test
    public void recommendedSitesFromTheServerOpenInTheInAppBrowser() throws Exception {
        BackendServer.start();
        // The activity is built directly with Robolectric instead of through main, and setup runs
        // it from create through resume.
        RecommendSiteActivity sites = Robolectric.buildActivity(RecommendSiteActivity.class).setup().get();
        // The entry comes from the server's answer, so the test waits for it to show before
        // clicking.
        Screen.waitFor(() -> Screen.find(sites.getWindow().getDecorView(), "推荐网站") != null);
        Screen.click(sites, "推荐网站");
        AgentWebActivity browser = Screen.next(sites, AgentWebActivity.class);
        WebView web = Screen.last(browser.getWindow().getDecorView(), WebView.class);
        // The browser loads the URL that the server gave for this entry.
        assertEquals("http://recommend.example/website/index.php", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aToolOfAnotherSectionOpensForVipUsersOnly() throws Exception {
        String id = Long.toString(System.nanoTime(), 36);
        // The first login has no VIP, and the uid is kept for setVip below.
        String uid = Screen.login("tool-" + id, "").getUid();
        Activity main = RunApp.launch("");
        main.findViewById(R.id.tab_find).performClick();
        Screen.waitFor(() -> Screen.find(main.getWindow().getDecorView(), "百度识图") != null);
        Screen.click(main, "百度识图");
        // Without VIP the tool shows a toast and starts BuyVipActivity instead of the browser.
        assertEquals("该功能只允许会员用户使用", ShadowToast.getTextOfLatestToast());
        assertEquals(BuyVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Grants VIP on the server and logs in again, so the second click is made with a session
        // that has it.
        BackendServer.start().setVip(uid, 1, 31);
        Screen.login("tool-" + id, "");
        Screen.click(main, "百度识图");
        AgentWebActivity browser = Screen.next(main, AgentWebActivity.class);
        assertEquals("https://graph.baidu.com/", shadowOf(Screen.last(browser.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void theEngineDropDownAddsAnEngineThatCanBeChosen() throws Exception {
        String name = "engine-" + Long.toString(System.nanoTime(), 36);
        Activity main = RunApp.launch("");
        main.findViewById(R.id.tab_find).performClick();
        main.findViewById(R.id.url_select).performClick();
        // The engine drop-down is a popup window, so its add entry is looked up in the content
        // view of the latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_search_url).performClick();
        AddSearchUrlActivity add = Screen.next(main, AddSearchUrlActivity.class);
        ((EditText) add.findViewById(R.id.name)).setText(name);
        ((EditText) add.findViewById(R.id.url)).setText("https://engine.example/?q=");
        add.findViewById(R.id.save).performClick();

        // Opening the drop-down again builds a new popup, so the list is read from the latest one.
        main.findViewById(R.id.url_select).performClick(); // the drop-down lists the saved engine
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screen.waitFor(() -> Screen.find(list, name) != null);
        ((View) Screen.find(list, name).getParent()).performClick();
        assertEquals(name, ((TextView) main.findViewById(R.id.engineName)).getText().toString());
        // The choice is both shown in engineName and stored, as read back through AppConfig.
        assertEquals(name, AppConfig.getSearchEngineName());
    }
}
