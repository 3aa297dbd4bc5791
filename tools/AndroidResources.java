/*
 * main runs a fixed sequence: unpack every main AAR and keep its folder for linking, unpack
 * test-only AARs into the test class folder, relink only when inputs are newer than
 * target/resources.ap_, then always rewrite the Robolectric properties file. Finished work is
 * remembered by empty marker files: target/aars/NAME/.done for an unpacked and rewritten AAR, and
 * META-INF/aars/NAME inside a class folder for extracted jars. Deleting a marker or its folder
 * makes the next run redo that step. link calls aapt through run, including the framework apk and
 * the add-on that addOn builds, and writes R sources under target/generated-sources/r. All paths
 * are relative, so the program must run from the folder that holds src and target.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (java tools/AndroidResources.java) after the AARs are copied to
 * target/aar-files: unpacks each AAR, puts its classes on the class path, rewrites its res for
 * Debian's aapt 1, links them with src/main/res into target/resources.ap_ with R for the app and
 * every library package, and tells Robolectric where the linked resources are.
 */
public class AndroidResources {

    static final Path TARGET = Path.of("target");
    /**
     * Both aapt runs include this apk with -I, so android: names resolve against it, with the
     * add-on as a supplement.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        List<Path> aarDirs = new ArrayList<>();
        Set<String> mainNames = new LinkedHashSet<>();
        for (Path aar : list(TARGET.resolve("aar-files/main"))) {
            mainNames.add(aar.getFileName().toString());
            aarDirs.add(unpack(aar, TARGET.resolve("classes")));
        }
        // Only main AAR folders reach link, so resources of test-only AARs are never linked. A
        // test AAR whose file name is also under main is skipped, since its classes already went
        // to target/classes.
        for (Path aar : list(TARGET.resolve("aar-files/test"))) {
            if (!mainNames.contains(aar.getFileName().toString())) {
                unpack(aar, TARGET.resolve("test-classes"));
            }
        }
        Path apk = TARGET.resolve("resources.ap_");
        // Relinks when the apk or the R folder is missing, or when anything under src/main outside
        // java, or any .done marker under target/aars, is newer than the apk. Editing a layout
        // relinks; editing a Java file does not.
        if (!Files.exists(apk) || !Files.isDirectory(TARGET.resolve("generated-sources/r"))
                || Math.max(newest(Path.of("src/main")), newest(TARGET.resolve("aars"))) > Files.getLastModifiedTime(apk).toMillis()) {
            link(aarDirs, apk);
        }
        // Robolectric finds this file by this resource name on the test class path and takes the
        // manifest and the resource apk from its two keys.
        Path config = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + apk.toAbsolutePath() + "\n");
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder gives an empty list. Sorting by name fixes the unpack order, and
        // because unzip replaces existing files, a class present in two AARs ends up as the later
        // one has it.
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Unzips an AAR once into target/aars/NAME and its classes.jar (and libs/) into classesDir. */
    static Path unpack(Path aar, Path classesDir) throws IOException {
        // For example, foo-1.0.aar gives the name foo-1.0, used for both the cache folder and the
        // class stamp.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = TARGET.resolve("aars").resolve(name);
        // .done is written only after unzip and fixRes finish, so an interrupted run redoes both.
        // While the marker exists, a changed AAR of the same name is not unpacked again.
        if (!Files.exists(dir.resolve(".done"))) {
            unzip(Files.newInputStream(aar), dir);
            if (Files.isDirectory(dir.resolve("res"))) {
                fixRes(dir.resolve("res"));
            }
            Files.writeString(dir.resolve(".done"), "");
        }
        // A second marker per class folder, so cleaning target/classes alone extracts the jars
        // again. unzip skips META-INF entries and so never overwrites these stamps.
        Path stamp = classesDir.resolve("META-INF/aars/" + name);
        if (!Files.exists(stamp)) {
            List<Path> jars = new ArrayList<>();
            jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                jars.addAll(list(dir.resolve("libs"), ".jar"));
            }
            for (Path jar : jars) {
                // An AAR without classes.jar simply contributes no classes.
                if (Files.exists(jar)) {
                    unzip(Files.newInputStream(jar), classesDir);
                }
            }
            Files.createDirectories(stamp.getParent());
            Files.writeString(stamp, "");
        }
        return dir;
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        // Unlike list(Path), this throws when dir does not exist, so the caller checks first.
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().toList();
        }
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dir, such as ../x, are skipped, as are all
                // META-INF entries.
                if (!out.startsWith(dir) || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * For example, <id name="title"/> and <id name="title"></id> both become <item type="id"
     * name="title"/>. Group 1 holds the name in the first form, group 2 in the second.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>|<id\\s+name=\"([^\"]+)\"\\s*>[^<]*</id>");
    /**
     * Whitespace after the closing tag is part of the match, so removing a definition leaves no
     * blank line.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>\\s*");
    /**
     * Matches the opening tag of an attr that names an android: attribute; fixRes strips any
     * format="..." from it.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*name=\"android:[^\"]*\"[^>]*>");
    /**
     * For example, <dimen name="w">50%</dimen> becomes <item type="dimen" name="w">50%</item>.
     * Group 1 keeps the leading space and the name.
     */
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen(\\s+name=\"[^\"]+\")\\s*>([^<]*%)</dimen>");
    /**
     * For example, values-v31 yields 31 and that folder is deleted, while values-v29 and folders
     * without a -vNN suffix stay.
     */
    static final Pattern NEW_API = Pattern.compile(".*-v(\\d+)$");

    /** Rewrites an AAR's res (made for aapt2) into what aapt 1 accepts. */
    static void fixRes(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.sorted().toList();
        }
        Map<String, String> macros = new HashMap<>();
        for (Path d : dirs) {
            Matcher m = NEW_API.matcher(d.getFileName().toString());
            if (m.matches() && Integer.parseInt(m.group(1)) >= 30) {
                delete(d);
            }
        }
        // Folders were deleted before this walk, so their xml is neither scanned for macros nor
        // rewritten.
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        // All macros are gathered from every file before any rewrite, because a reference may sit
        // in another file than its definition. A name defined twice keeps the value read last.
        for (Path f : files) {
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) {
                macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Path f : files) {
            String text = Files.readString(f, StandardCharsets.UTF_8);
            String old = text;
            // True for every values* folder, such as values-night.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            text = MACRO.matcher(text).replaceAll("");
            // A reference is replaced only where a quote or < follows it, that is, at the end of
            // an attribute value or of element text. So @macro/ab is never touched by a macro
            // named a.
            for (Map.Entry<String, String> e : macros.entrySet()) {
                text = text.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                        .replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
            }
            if (values) {
                text = ID_TAG.matcher(text).replaceAll(r -> "<item type=\"id\" name=\""
                        + (r.group(1) != null ? r.group(1) : r.group(2)) + "\"/>");
                text = ANDROID_ATTR.matcher(text).replaceAll(r -> Matcher.quoteReplacement(
                        r.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                text = PERCENT_DIMEN.matcher(text).replaceAll("<item type=\"dimen\"$1>$2</item>");
            } else {
                // Outside values folders every "@id/ reference becomes "@+id/, so the id is
                // created wherever it is used, not only where it is declared.
                text = text.replace("\"@id/", "\"@+id/");
            }
            if (!text.equals(old)) {
                Files.writeString(f, text, StandardCharsets.UTF_8);
            }
        }
    }

    static void delete(Path p) throws IOException {
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each path after its children, for example a/b/c before a/b before
            // a, so every folder is already empty when it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(q);
            }
        }
    }

    static long newest(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return 0;
        }
        try (Stream<Path> s = Files.walk(dir)) {
            // Paths under dir/java never count, and under target only files named .done do, so in
            // target/aars only finished unpacks count. Folder times count too, so deleting a
            // resource file also triggers a relink.
            return s.filter(p -> !p.startsWith(dir.resolve("java")) && (!p.startsWith(TARGET) || p.endsWith(".done")))
                    .mapToLong(p -> p.toFile().lastModified()).max().orElse(0);
        }
    }

    /** core reads android:lStar on SDK 35, which the Android 10 framework-res lacks: a tiny add-on declares it. */
    static Path addOn() throws Exception {
        Path dir = TARGET.resolve("android-addon");
        Path apk = TARGET.resolve("android-addon.apk");
        // The add-on is built once and reused for as long as target/android-addon.apk exists.
        if (Files.exists(apk)) {
            return apk;
        }
        Files.createDirectories(dir.resolve("res/values"));
        // package="android" puts lStar in the android namespace, and the public tag gives it the
        // fixed id written here.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/values.xml"), "<resources>\n"
                + "    <attr name=\"lStar\" format=\"float\"/>\n"
                + "    <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-I", FRAMEWORK, "-F", apk.toString()));
        return apk;
    }

    static void link(List<Path> aarDirs, Path apk) throws Exception {
        Path gen = TARGET.resolve("generated-sources/r");
        // The R folder is emptied first so that R classes of packages no longer linked do not
        // linger.
        if (Files.exists(gen)) {
            delete(gen);
        }
        Files.createDirectories(gen);
        // These two packages always get an R class. A library package is added only when its AAR
        // has a non-empty R.txt.
        Set<String> packages = new LinkedHashSet<>(List.of("app.resources", "res"));
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-I", addOn().toString()));
        if (Files.isDirectory(Path.of("src/main/res"))) {
            cmd.addAll(List.of("-S", "src/main/res"));
        }
        for (Path dir : aarDirs) {
            Path rtxt = dir.resolve("R.txt");
            if (Files.isDirectory(dir.resolve("res"))) {
                cmd.addAll(List.of("-S", dir.resolve("res").toString()));
            }
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                // Takes the first package="..." in the manifest text as the library's package.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
        }
        if (Files.isDirectory(Path.of("src/main/assets"))) {
            cmd.addAll(List.of("-A", "src/main/assets"));
        }
        // aapt 1 gives the first -S folder precedence, so src/main/res overrides same-named
        // library resources. --auto-add-overlay lets the later folders add resources the earlier
        // ones lack. -m with -J writes one R per package, and --extra-packages joins them with
        // colons, e.g. app.resources:res:NAME.
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(), "--extra-packages", String.join(":", packages)));
        run(cmd);
    }

    static void run(List<String> cmd) throws Exception {
        // Merging stderr into stdout lets one readAllBytes drain all output before waitFor, so
        // aapt cannot block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // aapt 1 warns on every read of the add-on's attribute beyond the old framework's table
        new String(p.getInputStream().readAllBytes()).lines()
                .filter(l -> !l.contains("ResourceType W")).forEach(System.out::println);
        // A non-zero exit stops the build, with the whole command in the message.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", cmd));
        }
    }
}
