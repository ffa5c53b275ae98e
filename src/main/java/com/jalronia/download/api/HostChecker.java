/*
 * Picks a reachable server host from a fixed built-in list by requesting each host's test page on
 * a background thread and reporting the first that answers to a HostCallback on the UI thread.
 * findAvailableHost is the entry point. It first checks connectivity, and with no network it shows
 * a blocking dialog instead of testing. Otherwise it fills the shared static host list and tests
 * either in list order or with a preferred host moved to the front. showServerError is a separate
 * helper that shows a server-failure notice on the UI thread.
 */
package com.jalronia.download.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.jalronia.download.manager.UpdateChecker;
import com.jalronia.download.util.ActivityUtil;
import com.jalronia.download.util.ClipboardUtils;
import com.jalronia.download.util.HttpUtils;
import com.jalronia.download.util.ThreadUtils;
import com.jalronia.download.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import com.jalronia.download.R;

public class HostChecker {

    /**
     * Shared host list, null until initHosts fills it; findAvailableHost calls initHosts before
     * any test, and both test methods read it from worker threads.
     */
    private static List<String> hosts;

    /**
     * Returns a fresh ArrayList with the same hosts in the same order, built under the class lock,
     * so a caller can reorder its copy without touching the shared list.
     */
    private static synchronized ArrayList<String> copyHosts()
    {
        ArrayList<String> list = new ArrayList<>();
        for (String host: hosts)
        {
            list.add(host);
        }
        return list;
    }

    // A host is usable when its test page answers with "ok".
    private static boolean pingHost(String host)
    {
        try {

            long beginTime = System.currentTimeMillis();
            String url = "http://" + host + "/test.php";
            // The call returns the body directly, so it blocks until the request ends; both test
            // methods therefore call this only from their own worker thread.
            String body = HttpUtils.get(url);
            long endTime = System.currentTimeMillis();
            long time = endTime - beginTime;
            String msg = "url " + url;
            msg += "用时：" + time + "毫秒";
            msg += "body " + body;

            if (url == null || url.equals(""))
            {
                return false;
            }

            // A null body or any thrown error ends in the catch and yields false, so only an
            // exact, case-sensitive "ok" counts as reachable.
            return body.equals("ok");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills the list once with the five built-in hosts in fixed order; later calls see a non-null
     * list and leave it as is.
     */
    private static void initHosts()
    {
        if (hosts == null)
        {
            hosts = new ArrayList<>();
            hosts.add("alpha.example");
            hosts.add("bravo.example");
            hosts.add("charlie.example");
            hosts.add("delta.example");
            hosts.add("echo.example");
        }
    }

    /**
     * Builds an HTML message with colored spans for the account name and the app name on the
     * calling thread, then shows the dialog through ThreadUtils.runOnUi, since Android UI must be
     * touched on the main thread. The positive button only closes it; the negative button copies
     * the account name to the clipboard and shows a toast.
     */
    public static void showServerError(Context context)
    {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String msg = "服务器初始化失败，可能会导致软件无法正常使用。建议重启应用或者切换网络。";
            msg += "<br/><br/>";
            msg += "如频繁弹出此公告，请关注微信公众号：";
            msg += "<font color = '#F44236'>" + "示例公众号" + "</font>";
            msg += " 回复：";
            msg += "<font color = '#F44236'>" + context.getString(R.string.app_name) + "</font>";
            msg += "，获取最新版本。";

            // An effectively final copy is needed because the lambda cannot capture msg, which is
            // reassigned above.
            String finalMsg = msg;
            ThreadUtils.runOnUi(()->{
                // This catch sits inside the posted task because the outer catch does not cover
                // code that runs later on the UI thread.
                try {
                    builder.setTitle("温馨提示")
                            .setMessage(Html.fromHtml(finalMsg))
                            .setPositiveButton("确定", null)
                            .setNegativeButton("复制公众号", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String wechatName = "示例公众号";
                                    ClipboardUtils.copyText(context, wechatName);
                                    ToastUtils.showMessage("复制成功," + wechatName);
                                }
                            })
                            .show();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            });

        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * defaultHost, when non-empty, is matched as a substring against the built-in hosts to choose
     * the first one tried. Test results arrive on the UI thread, while an exception thrown while
     * starting the test calls onFailure directly on the calling thread. With no network the
     * callback is never called.
     */
    public static void findAvailableHost(Context context, String defaultHost, HostCallback callback)
    {
        try
        {
            if (!UpdateChecker.isNetworkAvailable(context))
            {
                ThreadUtils.runOnUi(()->{
                    try {
                        AlertDialog dialog = new AlertDialog.Builder(context)
                                .setTitle("温馨提示")
                                .setMessage("无可用网络，请联网后使用软件")
                                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The null and isFinishing checks skip finishing an
                                        // activity that is absent or already closing; the download
                                        // service is stopped and unbound either way.
                                        Activity activity = ActivityUtil.getActivity(context);
                                        if (activity != null && !activity.isFinishing())
                                        {
                                            activity.finish();
                                        }
                                        DownloadServiceConnector.stopAndUnbindService();
                                    }
                                }).create();
                        // Neither back nor an outside touch dismisses the dialog, so its single
                        // button is the only way out of it.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                });
                // Returns without testing any host and without calling the callback.
                return;
            }
            // Must run before either test, because both read the shared list.
            initHosts();

            // A null or empty defaultHost means plain list order.
            if (defaultHost != null && !defaultHost.equals(""))
            {
                testPreferredHost(defaultHost, callback);
            }
            else {
                testAllHosts(callback);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            callback.onFailure(e.toString());
        }

    }

    /**
     * Pings hosts one by one on a new thread in list order and stops at the first success. For
     * example, if alpha.example fails and bravo.example answers, onSuccess gets bravo.example and
     * later hosts are never tried. If every host fails, onFailure runs once; both callbacks are
     * posted to the UI thread.
     */
    private static void testAllHosts(HostCallback callback)
    {
        try
        {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // flag records whether any host answered, so the failure callback is posted
                    // only when the loop ends without a success.
                    boolean flag = false;
                    for (int i = 0; i < hosts.size(); i++)
                    {
                        if (pingHost(hosts.get(i)))
                        {
                            // Copies i into an effectively final local so the lambda can capture
                            // it.
                            int index = i;
                            ThreadUtils.runOnUi(()->{
                                callback.onSuccess(hosts.get(index));
                            });
                            flag = true;
                            break;
                        }
                    }
                    if (!flag)
                    {
                        ThreadUtils.runOnUi(()->{
                            callback.onFailure("fialed");
                        });
                    }
                }
            });
            thread.start();
        }catch (Exception e)
        {
            e.printStackTrace();
            callback.onFailure(e.toString());
        }

    }

    // Moves the first host matching the preferred one to the front, then tests in order.
    private static void testPreferredHost(String preferredHost, HostCallback callback)
    {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Works on a copy, so the reordering below never changes the shared list order
                    // seen by later calls.
                    List<String> list = copyHosts();
                    for (int i = 0; i < list.size(); i++)
                    {
                        String host = list.get(i);
                        // The first host containing preferredHost wins. For example, preferred
                        // "charlie.example" turns alpha, bravo, charlie, delta, echo into charlie,
                        // alpha, bravo, delta, echo; with no match the order stays as built.
                        if (host.contains(preferredHost))
                        {
                            // remove(i) returns the host and shifts later ones left, and add(0, …)
                            // reinserts it at the front; the break ends the scan since the indices
                            // have shifted.
                            list.add(0, list.remove(i));
                            break;
                        }
                    }
                    boolean flag = false;
                    // Same first-success loop as testAllHosts, but over the reordered copy, so the
                    // preferred host is tried first and the rest keep their relative order.
                    for (int i = 0; i < list.size(); i++)
                    {
                        if (pingHost(list.get(i)))
                        {
                            int index = i;
                            ThreadUtils.runOnUi(()->{
                                // Reads from the local copy, because its order can differ from the
                                // shared list.
                                callback.onSuccess(list.get(index));
                            });
                            flag = true;
                            break;
                        }
                    }
                    if (!flag)
                    {
                        ThreadUtils.runOnUi(()->{
                            callback.onFailure("fialed");
                        });
                    }

                }
            });
            thread.start();
        }catch (Exception e)
        {
            e.printStackTrace();
            callback.onFailure(e.toString());
        }

    }


    /**
     * onSuccess receives the host entry as stored in the list, without scheme or path; the test
     * methods post both calls to the UI thread.
     */
    public interface HostCallback
    {
        void onSuccess(String host);
        void onFailure(String error);
    }

}
