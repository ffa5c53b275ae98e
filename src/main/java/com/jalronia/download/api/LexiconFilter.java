/*
 * Downloads word lists from a server once, parses them into static arrays and checks text against
 * them. fetchLexicon issues a single GET with retries; on success the response is parsed through
 * loadLexicon and ready is set. After that, isBlocked and hasMagnetWord start matching, and before
 * it both return false. The initialized flag stops repeat requests and is cleared only when every
 * retry fails, which lets a later fetch try again.
 */
package com.jalronia.download.api;

import com.jalronia.download.config.AppConfig;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.request.RequestCall;

public class LexiconFilter {

    /**
     * Turns true on the first successful fetch, after the lists are parsed.
     */
    private static boolean ready = false;

    /**
     * While true, fetchLexicon returns at once without calling its callback.
     */
    private static boolean initialized = false;
    /**
     * Filled by parseLexicon; null until a response parses, and any list whose parsing throws
     * keeps its previous value.
     */
    private static com.alibaba.fastjson.JSONArray countryWords;
    private static com.alibaba.fastjson.JSONArray magnetWords;
    private static com.alibaba.fastjson.JSONArray no18Words;

    static void loadLexicon(String data)
    {
        parseLexicon(data);
    }

    // Counts how many words of the list occur in the text; 0 on any error.
    public static int countMatches(String text, com.alibaba.fastjson.JSONArray words)
    {
        int count = 0;
        try {
            // Each list entry counts at most once however often it occurs, and an entry listed
            // twice counts twice; e.g. list ["cat","dog"] on text "cat cat" gives 1. A null text
            // or list throws, and the catch returns 0.
            for (int i = 0; i < words.size(); i++)
            {
                String word = words.getString(i);
                if (text.contains(word))
                {
                    count++;
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }

        return count;
    }

    public static void fetchLexicon(LexiconCallback callback)
    {
        try {
            if (initialized)
            {
                return;
            }
            String url = "http://api." + AppConfig.domain + ".lexicon/";
            com.zhy.http.okhttp.builder.OkHttpRequestBuilder builder = com.zhy.http.okhttp.OkHttpUtils.get();
            builder.url(url);
            RequestCall client = ((com.zhy.http.okhttp.builder.GetBuilder) builder).build();
            client.connTimeOut(10000L);
            client.readTimeOut(10000L);
            client.writeTimeOut(10000L);
            client.execute(new com.zhy.http.okhttp.callback.StringCallback() {

                // The callback object is reused for every retry, so this counter carries across
                // attempts of one request.
                private int retryCount = 0;

                @Override
                public void onError(okhttp3.Call call, Exception e, int id) {
                    // Pre-increment makes maxRetries the total number of attempts: with 3,
                    // failures one and two retry and the third reports.
                    if (++retryCount < AppConfig.maxRetries)
                    {
                        client.execute(this);
                        return;
                    }
                    ready = false;
                    initialized = false;
                    callback.onError(e.toString());
                }

                @Override
                public void onResponse(String response, int id) {
                    // onSuccess runs after parsing, so the lists are set while it runs.
                    loadLexicon(response);
                    // ready turns true even when parsing failed; the lists then stay null and
                    // countMatches' catch makes both checks return false.
                    ready = true;
                    callback.onSuccess();
                }
            });
            // Set once the request is issued, so later calls send no other request unless
            // all retries fail.
            initialized = true;
        }catch (Exception e)
        {
            e.printStackTrace();
            callback.onError(e.toString());
        }
    }

    /**
     * Expects an object whose data member holds country, magnet, no18 and sex objects, each with a
     * list array. Lookups run in that order and stop at the first failure, which is printed and
     * swallowed.
     */
    private static void parseLexicon(String data)
    {
        try {
            JSONObject json = (JSONObject) com.alibaba.fastjson.JSON.parse(data);
            JSONObject root = json.getJSONObject("data");

            JSONObject country = root.getJSONObject("country");
            countryWords = country.getJSONArray("list");

            JSONObject magnet = root.getJSONObject("magnet");
            magnetWords = magnet.getJSONArray("list");

            JSONObject no18 = root.getJSONObject("no18");
            no18Words = no18.getJSONArray("list");

            JSONObject sex = root.getJSONObject("sex");
            com.alibaba.fastjson.JSONArray sexWords = sex.getJSONArray("list");

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One country word is enough to block, while no18 words need at least two distinct hits; e.g.
     * a text with one no18 word and no country word passes, and a text with two no18 words is
     * blocked.
     */
    public static boolean isBlocked(String text)
    {
        if (!ready)
        {
            return false;
        }
        int count = countMatches(text, countryWords);
        if (count >= 1)
        {
            return true;
        }
        count = countMatches(text, no18Words);
        if (count >= 2)
        {
            return true;
        }
        return false;
    }

    /**
     * Same readiness rule as isBlocked; a single magnet word returns true.
     */
    public static boolean hasMagnetWord(String text)
    {
        if (!ready)
        {
            return false;
        }
        int count = countMatches(text, magnetWords);
        if (count >= 1)
        {
            return true;
        }

        return false;
    }

    /**
     * onError gets the last failure's text once retries run out, or the text of an exception
     * thrown while setting up the request.
     */
    public interface LexiconCallback
    {
        void onSuccess();
        void onError(String message);
    }

}
