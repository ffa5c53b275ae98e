/*
 * Decides how a WebView handles a navigation: true means handled here, false lets the WebView
 * continue. Magnet, thunder, ed2k and ftp links open an AddLinkPopup for adding the link. Two
 * fixed https prefixes, and any scheme that is not http or https, reload the page's original URL
 * instead. Other http and https URLs are passed to loadUrl and return false.
 */
package com.jalronia.download.webutil;

import android.text.TextUtils;
import android.webkit.WebView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.jalronia.download.ui.v2.ui.popup.AddLinkPopup;

public class UrlOverrideHandler {
    public static boolean handleOverrideUrl(WebView view, String url) {
        String msg = "shouldOverrideUrlLoading2 url " + url;
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        if (TextUtils.isEmpty(hitTestResult.getExtra()) || hitTestResult.getType() == 0) {
            msg = "重定向: " + hitTestResult.getType() + " && EXTRA（）" + hitTestResult.getExtra() + "------";
            msg += "GetURL: " + view.getUrl() + "\ngetOriginalUrl()" + view.getOriginalUrl();
            msg += "URL: " + url;


        }
        try {
            // Case-sensitive prefix checks, so "MAGNET:?..." is not matched here and ends in the
            // last branch, which reloads the original URL.
            if (url.startsWith("magnet:?") || url.startsWith("thunder://") || url.startsWith("ed2k://") || url.startsWith("ftp://")) {    //先处理特殊协议：磁力、迅雷、ED2K、FTP，弹出添加链接窗口
                XPopup.Builder builder = new XPopup.Builder(view.getContext());
                builder.enableDrag(true);
                builder.autoOpenSoftInput(true);
                BasePopupView addLinkPop = new AddLinkPopup(
                        view.getContext(),
                        url);
                builder.asCustom(addLinkPop);
                addLinkPop.show();
                return true;
            } else if (url.startsWith("https://yqef.kojwex.club") || url.startsWith("https://msedown.360safe.com")) {
                msg = "URL: " + url;
                msg = "URL: " + view.getOriginalUrl();
                String startUrl = view.getOriginalUrl();
                // Returning true after reloading the original URL keeps the WebView on its
                // starting page instead of following the link.
                view.loadUrl(startUrl);
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);

                return false;
            } else {
                String startUrl = view.getOriginalUrl();
                view.loadUrl(startUrl);
                return true;
            }
        } catch (Exception e) {    //加载失败
            e.printStackTrace();
            return false;
        }

    }
}
