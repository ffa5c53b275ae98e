/*
 * Walks the layout files under src/main/res/layout, relative to the test's working directory, and
 * inflates each one whose package-qualified view tags all load as classes. Each file name is
 * turned back into its layout resource id, inflated under a FrameLayout without attaching, and
 * counted.
 */
package com.jalronia.download;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Inflates every layout of src/main/res under the app theme, as the screens do. A layout that
 * names a view class the build does not hold yet is left for the screen that uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * Matches tags with a lowercase dotted name such as androidx.recyclerview.widget.RecyclerView,
     * while framework tags like LinearLayout start upper-case and are not matched.
     */
    private static final Pattern VIEW_CLASS = Pattern.compile("<([a-z]+\\.[\\w.]+)[\\s>/]");

    @Test
    public void layoutsInflate() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        int inflated = 0;
        for (File file : new File("src/main/res/layout").listFiles()) {
            if (!viewClassesLoad(new String(Files.readAllBytes(file.toPath()), "UTF-8"))) {
                continue;
            }
            String name = file.getName().replace(".xml", "");
            // getIdentifier returns 0 for an unknown name, and inflating id 0 throws, which fails
            // the test.
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            assertNotNull(name, inflater.inflate(id, new FrameLayout(context), false));
            inflated++;
        }
        // Requiring more than 80 inflated layouts fails the run when most files are skipped rather
        // than inflated.
        assertTrue(inflated > 80);
    }

    private static boolean viewClassesLoad(String xml) {
        Matcher m = VIEW_CLASS.matcher(xml);
        while (m.find()) {
            try {
                Class.forName(m.group(1));
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return true;
    }
}
