/*
 * Build step, run by Maven (antrun) with the single-file launcher:
 *   java build/AndroidResources.java <basedir> <target dir> <framework-res.apk> <emvnfccard jar>
 * It puts the AARs' classes (and the emvnfccard jar's) into target/classes, makes the AAR resources linkable by
 * Debian's aapt (v1), runs aapt to make the R classes and the resource apk, and writes the
 * test_config.properties through which Robolectric finds them.
 */

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Everything happens in main as one pass over the target directory, and the steps must keep their
 * order: aapt reads the resource folders that the earlier steps unpack and rewrite, and the R.java
 * patch reads aapt's output. Nothing carries over between runs except files on disk. An AAR folder
 * that already exists under target/aar is not unpacked again, so the edits made to it on an
 * earlier run stay.
 */
public class AndroidResources {

    /**
     * This package is never added to --extra-packages, and it is written as android_custom_package
     * in the test config.
     */
    private static final String APP_PACKAGE = "com.cashfree.pg.core";
    private static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
    /**
     * Matches an attr tag that carries a format attribute. Group 1 holds the attributes before
     * format, matched lazily so the first format is the one taken. Group 2 holds the attributes
     * after it plus the closing > or />.
     */
    private static final Pattern ANDROID_ATTR_FORMAT =
            Pattern.compile("<attr((?:\\s+\\w+=\"[^\"]*\")*?)\\s+format=\"[^\"]*\"((?:\\s+\\w+=\"[^\"]*\")*\\s*/?>)");
    /**
     * Matches a dimen whose text ends in %, for example <dimen name="w">50%</dimen>.
     */
    private static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
    /**
     * Group 1 is the index that aapt gave ColorStateListItem_lStar; main reuses it for the
     * android-prefixed field.
     */
    private static final Pattern L_STAR = Pattern.compile("public static int ColorStateListItem_lStar\\s*=\\s*(\\d+);");

    /**
     * The arguments are read by position, so a short argument list fails with
     * ArrayIndexOutOfBoundsException before anything is written.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String frameworkRes = args[2];
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        Files.createDirectories(target.resolve("tmp")); // Robolectric's java.io.tmpdir

        Path aarDir = target.resolve("aar");
        // list() returns an empty list when aar-files is missing, and then only the extra jar is
        // handled. The list is sorted, so the order of unpacking is the same on every run. Because
        // copies replace existing files, the last archive that holds a class decides its content.
        List<Path> files = list(target.resolve("aar-files"));
        files.add(Path.of(args[3]));
        for (Path file : files) {
            String name = file.getFileName().toString();
            // Plain jars go straight into classes. Every other file is taken as an AAR, and the
            // last four characters of its name are cut off to name its folder.
            if (name.endsWith(".jar")) {
                unzip(file, classes, e -> true);
                continue;
            }
            Path dir = aarDir.resolve(name.substring(0, name.length() - 4));
            // A nested jar cannot be read in place through ZipInputStream. So the inner jars are
            // first written under aar-jars/<name>, then walked and unpacked into classes.
            Path jars = Files.createDirectories(target.resolve("aar-jars").resolve(dir.getFileName()));
            // Only classes.jar and jars placed directly under libs/ are taken; deeper paths such
            // as libs/x/y.jar are left out.
            unzip(file, jars, e -> e.equals("classes.jar") || e.matches("libs/[^/]+\\.jar"));
            try (Stream<Path> s = Files.walk(jars)) {
                for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                    unzip(jar, classes, e -> true);
                }
            }
            // React Native's classes alone are used; its resources stay out
            if (!Files.exists(dir) && !name.startsWith("react-android")) {
                // A folder is unpacked only when it is missing, so rewrites made by fix() on an
                // earlier run are not overwritten. Only res/, the manifest and R.txt are
                // extracted.
                unzip(file, dir, e -> e.startsWith("res/") || e.equals("AndroidManifest.xml") || e.equals("R.txt"));
            }
        }
        // The list includes folders left from earlier runs, in sorted order, and that order
        // becomes the order of the library -S flags.
        List<Path> aars = list(aarDir);

        // One map serves all libraries, so a later library's macro with the same name replaces the
        // value of an earlier one.
        Map<String, String> macros = new LinkedHashMap<>();
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : aars) {
            Path res = aar.resolve("res");
            if (!Files.isDirectory(res)) {
                continue;
            }
            resDirs.add(res);
            Path rTxt = aar.resolve("R.txt");
            // A package is added only when its library has a non-empty R.txt, so aapt writes an R
            // copy only for those libraries. Repeated packages and APP_PACKAGE are skipped.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                // Only the first package="..." found in the manifest text is used.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(aar.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1)) && !m.group(1).equals(APP_PACKAGE)) {
                    packages.add(m.group(1));
                }
            }
            for (Path dir : list(res)) {
                // aapt v1 knows no resources of API 30 and newer
                if (dir.getFileName().toString().matches(".*-v(3\\d|[4-9]\\d)(-.*)?")) {
                    deleteTree(dir);
                }
            }
            // This runs after the deletions, so a macro defined only in a deleted folder is not
            // collected. Every library is scanned before any file is rewritten, so a reference can
            // use a macro that another library defines.
            for (Path xml : xmlFiles(res)) {
                Matcher m = MACRO.matcher(read(xml));
                while (m.find()) {
                    macros.put(m.group(1), m.group(2));
                }
            }
        }
        // Second pass over the files. The layout flag is true for any folder whose name starts
        // with layout, such as layout or layout-land.
        for (Path res : resDirs) {
            for (Path xml : xmlFiles(res)) {
                String text = read(xml);
                String fixed = fix(text, macros, xml.getParent().getFileName().toString().startsWith("layout"));
                // Only files that fix() changed are written; the others keep their content and
                // modification time.
                if (!fixed.equals(text)) {
                    Files.writeString(xml, fixed, StandardCharsets.UTF_8);
                }
            }
        }

        Path rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Path assets = Files.createDirectories(target.resolve("assets"));
        Files.createDirectories(rDir);
        // -m writes R.java under -J and -F writes the packed resources. --non-constant-id makes
        // the id fields non-final. The app's own res is listed before every library folder, and
        // aapt gives precedence to the leftmost -S when two define the same resource.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        cmd.addAll(List.of("-I", frameworkRes, "-J", rDir.toString(), "-F", apk.toString(),
                "-A", assets.toString(), "--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's output to the build log. A non-zero exit stops the step before
        // R.java is patched or the config is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // core reads ColorStateListItem_android_lStar on SDK 31+; its attribute was left out above
        try (Stream<Path> rFiles = Files.walk(rDir)) {
            // Files that already contain the android-prefixed name are skipped, so a rerun adds no
            // second field. Example: ColorStateListItem_lStar = 3; is followed by a new line
            // ColorStateListItem_android_lStar=3;.
            for (Path r : rFiles.filter(p -> p.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                String text = read(r);
                if (!text.contains("ColorStateListItem_android_lStar")) {
                    String fixed = L_STAR.matcher(text).replaceAll(
                            "$0\n        public static int ColorStateListItem_android_lStar=$1;");
                    Files.writeString(r, fixed, StandardCharsets.UTF_8);
                }
            }
        }

        // The four paths are written as they were resolved from the arguments, so they are
        // absolute only when base and target are.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n", StandardCharsets.UTF_8);
    }

    /** The plain edits that let aapt v1 link the libraries' resources. */
    private static String fix(String text, Map<String, String> macros, boolean layout) {
        // Removes declarations of android:lStar together with the whitespace before them. This
        // removal is the reason main later adds the android-prefixed field to R.java.
        text = text.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
        // The first replace rewrites the opening of both the self-closing and the long form; the
        // second closes the long form.
        text = text.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>");
        // The definitions are dropped from the file, and their values already sit in macros from
        // main's first pass.
        text = MACRO.matcher(text).replaceAll("");
        // A reference is replaced only when it is followed by < (element text) or a quote
        // (attribute value), so @macro/a never rewrites @macro/ab. Example: with m -> @color/a,
        // <item>@macro/m</item> becomes <item>@color/a</item>.
        for (Map.Entry<String, String> macro : macros.entrySet()) {
            text = text.replace("@macro/" + macro.getKey() + "<", macro.getValue() + "<")
                    .replace("@macro/" + macro.getKey() + "\"", macro.getValue() + "\"");
        }
        // Example: <dimen name="w">50%</dimen> becomes <item name="w" type="dimen">50%</item>.
        text = FRACTION_DIMEN.matcher(text).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
        // Only attrs whose name starts with android: lose their format. Example: <attr
        // name="android:color" format="color"/> becomes <attr name="android:color"/>. Any other
        // match is copied back unchanged.
        Matcher m = ANDROID_ATTR_FORMAT.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            boolean android = m.group(0).contains("name=\"android:");
            // quoteReplacement keeps any $ or backslash in the tag literal instead of reading it
            // as a group reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(android ? "<attr" + m.group(1) + m.group(2) : m.group(0)));
        }
        m.appendTail(sb);
        text = sb.toString();
        // With @+id/, aapt creates the id wherever it is referenced, so an id used in a layout
        // need not be declared elsewhere.
        if (layout) {
            text = text.replace("\"@id/", "\"@+id/");
        }
        return text;
    }

    /**
     * Entries are handled in archive order. Directories, META-INF entries and module-info classes
     * are always skipped, and the predicate receives the entry's path inside the archive.
     */
    private static void unzip(Path jar, Path dest, Predicate<String> wanted) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                if (entry.isDirectory() || name.startsWith("META-INF/") || name.endsWith("module-info.class")
                        || !wanted.test(name)) {
                    continue;
                }
                // The name is resolved under dest and normalized, and any entry that would land
                // outside dest, such as ../x, is skipped.
                Path out = dest.resolve(name).normalize();
                if (!out.startsWith(dest)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Only the current entry is read from the stream, and a file already at that path
                // is replaced.
                copy(zip, out);
            }
        }
    }

    private static void copy(InputStream in, Path out) throws IOException {
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Returns a mutable list, which main extends, sorted by path; it is empty when the folder does
     * not exist.
     */
    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    /**
     * Walks every subfolder and collects the whole list before the caller rewrites any file.
     */
    private static List<Path> xmlFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    private static String read(Path p) throws IOException {
        return Files.readString(p, StandardCharsets.UTF_8);
    }

    /**
     * Reverse order places each child before its parent, so every directory is empty by the time
     * it is deleted.
     */
    private static void deleteTree(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(p);
            }
        }
    }
}
