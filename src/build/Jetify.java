// Build step, run by the pom before compiling: SmartRefreshLayout 2.0.5's classes still name
// android.support.*; this rewrites those names to their AndroidX names, as Gradle's jetifier does.
// Usage: java -cp <asm, asm-commons> Jetify.java <class folder>...

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Rewrites in place every .class file, under the folders given as arguments, whose bytes contain
 * android/support/; other files and arguments that are not folders are left alone.
 */
public class Jetify {

    // prefix of the support name, prefix of its AndroidX name; the more specific ones first
    private static final String[][] RULES = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/app/", "androidx/fragment/app/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws IOException {
        // ASM passes each internal class name it meets, including those inside descriptors and
        // signatures, through map. The first matching rule wins, so the order matters:
        // android/support/v4/view/ViewPager$OnPageChangeListener hits the ViewPager rule and
        // becomes androidx/viewpager/widget/ViewPager$OnPageChangeListener before the broader
        // v4/view rule could send it to androidx/core/view.
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                for (String[] rule : RULES) {
                    if (internalName.startsWith(rule[0])) {
                        return rule[1] + internalName.substring(rule[0].length());
                    }
                }
                // Names outside every rule come back unchanged, android/support ones included.
                return internalName;
            }
        };
        for (String dir : args) {
            // Arguments that are not existing folders are skipped without error.
            if (!Files.isDirectory(Paths.get(dir))) {
                continue;
            }
            List<Path> classes;
            try (Stream<Path> files = Files.walk(Paths.get(dir))) {
                // All paths are gathered and the walk is closed before any file is rewritten.
                classes = files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path file : classes) {
                byte[] bytes = Files.readAllBytes(file);
                // ISO-8859-1 maps each byte to one char, so this finds the ASCII prefix in the raw
                // constant pool; classes without it keep their exact bytes.
                if (!new String(bytes, StandardCharsets.ISO_8859_1).contains("android/support/")) {
                    continue;
                }
                // Flags 0: nothing is recomputed, because only names change.
                ClassWriter writer = new ClassWriter(0);
                new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                Files.write(file, writer.toByteArray());
            }
        }
    }
}
