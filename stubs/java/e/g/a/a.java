// Stand-in for an unidentified outside library (the app's build names it only as e.g.a.a; no
// served package has this call shape): magnet.api.DownloadApi encodes the values of its signed
// request headers with it (a.c().a().b(text)). The stand-in's encoding is Base64 (RFC 4648, no line
// breaks) of the UTF-8 text, which the backend stand-in (backend.Catalogue) reverses to check the
// headers' signature.
package e.g.a;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class a {
    private static final a INSTANCE = new a();

    /** The shared instance. */
    public static a c() {
        return INSTANCE;
    }

    /** The header encoder. */
    public a a() {
        return this;
    }

    /** The encoded header value. */
    public String b(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
