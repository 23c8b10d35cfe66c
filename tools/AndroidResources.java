/*
 * Prepares Android classes and resources for a Java build in one pass. A SHA-256 digest decides
 * whether anything must be redone, and the stamp holding it is written last, so a run that throws
 * is repeated next time. Otherwise the jars inside each AAR are unpacked into the class and
 * test-class directories. Each AAR's res folder is copied out and rewritten into a form aapt v1
 * accepts, and a small attribute-only APK is built. aapt then compiles the app and library
 * resources together into generated R sources, after which the app's R is opened and each library
 * package gets an R whose inner classes subclass it.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (generate-sources): puts the AARs' classes on the class path, compiles the app's
 * resources with the AARs' resources through Debian's aapt, and writes the R classes.
 * Usage: java tools/AndroidResources.java target-dir
 */
public class AndroidResources {
    /**
     * Must equal the package in src/main/AndroidManifest.xml, because the app's R.java is read
     * from the directory aapt derives from the manifest package.
     */
    static final String APP_PACKAGE = "com.obvania.buttonmaster";
    /** Packages of the tree and of stubs/ that import an R of their own. */
    static final String[] OWN_R_PACKAGES = {"com.obvania.base", "com.obvania.ad.facebook", "com.obvania.qrscanner",
            "com.yalantis.ucrop"};
    /**
     * Passed to aapt with -I as the base package against which android: references resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * args[0] is the target directory; the AAR lists aars-main.txt and aars-test.txt are read from
     * it, and a missing list counts as empty.
     */
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path base = Paths.get("").toAbsolutePath();
        List<Path> mainAars = readList(target.resolve("aars-main.txt"));
        List<Path> testAars = readList(target.resolve("aars-test.txt"));
        Path aapt = target.resolve("aapt");
        Files.createDirectories(aapt);

        // AARs enter the digest by path only, while the res tree, the manifest and this tool enter
        // by path and content.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        for (Path p : mainAars) md.update(p.toString().getBytes(StandardCharsets.UTF_8));
        for (Path p : testAars) md.update(p.toString().getBytes(StandardCharsets.UTF_8));
        hashTree(md, base.resolve("src/main/res"));
        hashTree(md, base.resolve("src/main/AndroidManifest.xml"));
        hashTree(md, base.resolve("tools/AndroidResources.java"));
        String hash = HexFormat.of().formatHex(md.digest());
        Path stamp = aapt.resolve("stamp");
        // Skipping also needs classes/androidx to exist, so a cleaned classes directory forces a
        // full run even when the stamp still matches.
        if (Files.exists(stamp) && Files.readString(stamp).equals(hash)
                && Files.exists(target.resolve("classes/androidx"))) {
            System.out.println("Android resources up to date");
            return;
        }

        // Each call first deletes the files its previous run recorded, so jars dropped from a list
        // leave no classes behind.
        unpackClasses(mainAars, target.resolve("classes"), aapt.resolve("extracted-main.txt"));
        unpackClasses(testAars, target.resolve("test-classes"), aapt.resolve("extracted-test.txt"));

        // Resources of each AAR, patched for aapt v1
        Path aarRes = aapt.resolve("aar-res");
        // Cleared so res folders of AARs no longer listed cannot reach aapt.
        deleteTree(aarRes);
        List<Path> resDirs = new ArrayList<>();
        Set<String> libPackages = new TreeSet<>();
        for (Path aar : mainAars) {
            // One folder per AAR, named after its file with .aar removed, e.g. foo.aar becomes
            // aar-res/foo.
            Path out = aarRes.resolve(aar.getFileName().toString().replace(".aar", ""));
            String pkg = extractRes(aar, out);
            // An AAR whose manifest names no package, or that has no res folder, adds neither an R
            // nor an -S directory.
            if (pkg != null && Files.isDirectory(out.resolve("res"))) {
                libPackages.add(pkg);
                resDirs.add(out.resolve("res"));
            }
        }
        // aapt lets the first -S directory that defines a resource win, so material- folders come
        // before appcompat- folders, which come before the rest; the sort is stable, so the rest
        // keep sorted path order.
        resDirs.sort(Comparator.comparingInt(p -> {
            String n = p.getParent().getFileName().toString();
            return n.startsWith("material-") ? 0 : n.startsWith("appcompat-") ? 1 : 2;
        }));
        for (Path dir : resDirs) patchRes(dir);

        // A tiny framework package with the newer android: attributes that the API 29 framework lacks
        Path stubDir = aapt.resolve("stub");
        Files.createDirectories(stubDir.resolve("res/values"));
        Files.writeString(stubDir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        // The public entries give both attributes fixed ids, so library resources that use
        // android:canTakeScreenshot or android:lStar can link against this APK.
        Files.writeString(stubDir.resolve("res/values/values.xml"), "<resources>\n"
                + "  <attr name=\"canTakeScreenshot\" format=\"boolean\"/>\n"
                + "  <public type=\"attr\" name=\"canTakeScreenshot\" id=\"0x0101060f\"/>\n"
                + "  <attr name=\"lStar\" format=\"float\"/>\n"
                + "  <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
        // -x makes aapt assign framework-style ids rather than application ones, so this APK can
        // be included next to the framework with -I.
        run(List.of("aapt", "package", "-f", "-x", "-M", stubDir.resolve("AndroidManifest.xml").toString(),
                "-S", stubDir.resolve("res").toString(), "-F", stubDir.resolve("stub.apk").toString()));

        // Emptied first so R files of packages dropped since the last run do not stay on the
        // source path.
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m makes aapt create package directories under -J, --auto-add-overlay lets library
        // folders add resources the app does not declare, and the app's own res is the first -S so
        // it takes precedence.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-I", stubDir.resolve("stub.apk").toString(), "-J", gen.toString(),
                "-F", aapt.resolve("resources.ap_").toString(), "-S", base.resolve("src/main/res").toString()));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        // run throws on a nonzero exit, so the stamp is not written and the next build retries.
        run(cmd);

        // The app's R with open inner classes, and an R for each library package extending it
        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        // Removing final from every inner class lets the library R classes below extend them; all
        // later steps read the rewritten text r.
        String r = Files.readString(appR).replace("public static final class", "public static class");
        Files.writeString(appR, r);
        Set<String> types = new TreeSet<>();
        // Only inner class names such as attr or string are collected; fields reach library code
        // through inheritance.
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(r);
        while (m.find()) types.add(m.group(1));
        // The app package is removed so its real R is never overwritten, and the fixed packages
        // are added even when no AAR names them.
        libPackages.remove(APP_PACKAGE);
        libPackages.addAll(Arrays.asList(OWN_R_PACKAGES));
        for (String pkg : libPackages) {
            // For package a.b and type string this writes public static final class string extends
            // the app's R.string {}, so a.b.R.string.x resolves to the app's inherited static
            // field.
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            for (String t : types) {
                sb.append("    public static final class ").append(t).append(" extends ")
                        .append(APP_PACKAGE).append(".R.").append(t).append(" {}\n");
            }
            sb.append("}\n");
            Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
        // Written only after every step succeeded.
        Files.writeString(stamp, hash);
    }

    static List<Path> readList(Path file) throws IOException {
        if (!Files.exists(file)) return List.of();
        String s = Files.readString(file).trim();
        if (s.isEmpty()) return List.of();
        // Entries are split on the platform path separator and sorted, so the digest and the aapt
        // order do not depend on how the list was written.
        return Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).sorted().collect(Collectors.toList());
    }

    static void hashTree(MessageDigest md, Path p) throws IOException {
        // Nothing is added for a missing path; for a single file Files.walk yields the file
        // itself, and paths are hashed along with contents, so a rename also changes the digest.
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                md.update(f.toString().getBytes(StandardCharsets.UTF_8));
                md.update(Files.readAllBytes(f));
            }
        }
    }

    /** Unzips classes.jar and libs/*.jar of each AAR into dest, first removing what was put there last time. */
    static void unpackClasses(List<Path> aars, Path dest, Path record) throws IOException {
        if (Files.exists(record)) {
            // The record holds names relative to dest; only those files are deleted, and their
            // directories remain.
            for (String f : Files.readAllLines(record)) Files.deleteIfExists(dest.resolve(f));
        }
        List<String> written = new ArrayList<>();
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (!n.equals("classes.jar") && !(n.startsWith("libs/") && n.endsWith(".jar"))) continue;
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        ZipEntry je;
                        while ((je = jar.getNextEntry()) != null) {
                            String jn = je.getName();
                            // Manifests and signature files are skipped because every jar carries
                            // them under the same names.
                            if (je.isDirectory() || jn.startsWith("META-INF/MANIFEST.MF")
                                    || jn.matches("META-INF/.*\\.(SF|RSA|DSA)")) continue;
                            Path out = dest.resolve(jn);
                            Files.createDirectories(out.getParent());
                            // A class present in two jars is overwritten by the one unpacked
                            // later, in sorted AAR order.
                            Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                            // A name can be recorded twice when two jars share it; deleteIfExists
                            // makes the repeated deletion harmless.
                            written.add(jn);
                        }
                    }
                }
            }
        }
        Files.createDirectories(record.getParent());
        Files.write(record, written);
    }

    /** Extracts res/ of an AAR; returns the package its manifest names. */
    static String extractRes(Path aar, Path out) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (n.equals("AndroidManifest.xml")) {
                    String man = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(man);
                    // The first package attribute found is taken; if none matches, pkg stays null
                    // and main skips the AAR.
                    if (m.find()) pkg = m.group(1);
                } else if (n.startsWith("res/") && !e.isDirectory()) {
                    Path f = out.resolve(n);
                    Files.createDirectories(f.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
        return pkg;
    }

    /**
     * Reads the API level at the end of a folder name, e.g. values-v31 gives 31; a qualifier not
     * at the end is not matched.
     */
    static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)$");
    /**
     * The non-greedy body ends each macro at its own closing tag.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);

    /** Patches what aapt v1 rejects. */
    static void patchRes(Path res) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.filter(Files::isDirectory).collect(Collectors.toList());
        }
        // All macros are gathered before any file is rewritten, so a macro defined in values can
        // be substituted in layouts too.
        Map<String, String> macros = new HashMap<>();
        for (Path dir : dirs) {
            Matcher vm = VERSION_QUALIFIER.matcher(dir.getFileName().toString());
            // values-v31 is deleted, while values-v29 and values-v21 stay.
            if (vm.find() && Integer.parseInt(vm.group(1)) > 29) {
                deleteTree(dir);
                continue;
            }
            if (!dir.getFileName().toString().startsWith("values")) continue;
            for (Path f : list(dir)) {
                String s = Files.readString(f);
                Matcher m = MACRO.matcher(s);
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Path dir : dirs) {
            // Skips folders the first pass deleted.
            if (!Files.isDirectory(dir)) continue;
            boolean values = dir.getFileName().toString().startsWith("values");
            for (Path f : list(dir)) {
                if (!f.toString().endsWith(".xml")) continue;
                String s = Files.readString(f);
                String o = s;
                for (Map.Entry<String, String> e : macros.entrySet()) {
                    // Substitutes only where the reference ends an attribute value or element
                    // text, e.g. with macro m = @string/s, android:text="@macro/m" becomes
                    // android:text="@string/s".
                    s = s.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"");
                    s = s.replace(">@macro/" + e.getKey() + "<", ">" + e.getValue() + "<");
                }
                if (values) {
                    s = MACRO.matcher(s).replaceAll("");
                    // Rewrites <id name="x"/> to <item type="id" name="x"/>, and a dimen whose
                    // value ends in % to an item of type dimen.
                    s = s.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    s = s.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>",
                            "<item type=\"dimen\" name=\"$1\">$2</item>");
                    s = dropStyleableFormats(s);
                } else {
                    // Outside values, every "@id/ reference becomes "@+id/, so an id used before
                    // its declaration is created rather than rejected.
                    s = s.replace("\"@id/", "\"@+id/");
                }
                // Files are rewritten only when something changed.
                if (!s.equals(o)) Files.writeString(f, s);
            }
        }
    }

    /**
     * Within each declare-styleable block, drops format from attr tags named android:..., e.g.
     * <attr name="android:lStar" format="float"/> becomes <attr name="android:lStar"/>; text
     * outside blocks is kept by appendTail.
     */
    static String dropStyleableFormats(String s) {
        Matcher ds = Pattern.compile("<declare-styleable.*?</declare-styleable>", Pattern.DOTALL).matcher(s);
        StringBuilder sb = new StringBuilder();
        while (ds.find()) {
            Matcher attr = Pattern.compile("<attr\\s[^>]*name=\"android:[^>]*>").matcher(ds.group());
            StringBuilder block = new StringBuilder();
            while (attr.find()) {
                attr.appendReplacement(block, Matcher.quoteReplacement(attr.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
            }
            attr.appendTail(block);
            ds.appendReplacement(sb, Matcher.quoteReplacement(block.toString()));
        }
        ds.appendTail(sb);
        return sb.toString();
    }

    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their parent directories.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void run(List<String> cmd) throws IOException, InterruptedException {
        // stderr is merged and fully read before waitFor, so a full pipe cannot stall the process.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        for (String line : out.split("\n")) {
            // Blank lines, lines mentioning ResourceType and lines indented four spaces are
            // hidden.
            if (!line.isBlank() && !line.contains("ResourceType") && !line.startsWith("    ")) System.out.println(line);
        }
        if (p.waitFor() != 0) {
            System.out.println(out);
            // On failure the whole output is printed, and the message names only the first two
            // words, e.g. failed: aapt package.
            throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
        }
    }
}
