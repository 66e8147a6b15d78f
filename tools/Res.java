/*
 * The Android steps of the Maven build, for a machine with Maven, the JDK and Debian's aapt only.
 *   main <buildDir>: unpack the main AARs (classes into classes/, res, assets, manifests), rewrite the library
 *                    res for aapt 10, merge the manifests, run aapt once over app and library res, write the
 *                    R classes and Robolectric's test_config.properties, and compile the compile-only stubs into classes/.
 *   test <buildDir>: unpack the test AARs' classes into test-classes/.
 *   post <buildDir>: remove the compile-only stubs from classes/ (the real classes come from their jars).
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper for the Android resource and class steps, driven by a mode and a build directory;
 * every other method reads the static base and build paths, so main(String[]) must set them first.
 */
public class Res {
    static final String PKG = "com.torlarex.teleconsole";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String COMPILE_ONLY = "stubs/compile-only";
    /**
     * Entries are jar entry paths matched exactly by skipClass, so these classes never reach
     * classes/.
     */
    static final Set<String> DROPPED_CLASSES = Set.of(  // the project's own exomedia files replace these
            "com/devbrackets/android/exomedia/unified/ext/PlayerExtKt.class",
            "com/devbrackets/android/exomedia/util/UriExtensionsKt.class");
    /**
     * base is the working directory, so relative inputs such as src/main/res and
     * stubs/compile-only only resolve when the tool runs from the project root.
     */
    static Path base, build;

    /**
     * a[0] picks the mode and a[1] is the build directory; fewer than two arguments throw
     * ArrayIndexOutOfBoundsException before any work is done.
     */
    public static void main(String[] a) throws Exception {
        base = Paths.get("").toAbsolutePath();
        build = Paths.get(a[1]).toAbsolutePath();
        switch (a[0]) {
            case "main" -> main();
            case "test" -> unpackClasses(build.resolve("aars/test"), build.resolve("test-classes"), build.resolve("aar-test"));
            case "post" -> {
                // Each .java under the compile-only tree maps to the class file at the same
                // relative path in classes/, e.g. android/Foo.java gives
                // classes/android/Foo.class, which is deleted if present.
                try (Stream<Path> s = Files.walk(base.resolve(COMPILE_ONLY))) {
                    for (Path p : s.filter(x -> x.toString().endsWith(".java")).collect(Collectors.toList())) {
                        String rel = base.resolve(COMPILE_ONLY).relativize(p).toString().replace(".java", ".class");
                        Files.deleteIfExists(build.resolve("classes").resolve(rel));
                    }
                }
            }
            default -> throw new IllegalArgumentException(a[0]);
        }
    }

    /**
     * Classes are unpacked and the compile-only stubs compiled on every run; only the resource
     * work below is skipped when nothing has changed.
     */
    static void main() throws Exception {
        Path aars = build.resolve("aars/main");
        List<Path> libs = unpackClasses(aars, build.resolve("classes"), build.resolve("aar"));
        compileOnly();
        Path stamp = build.resolve("res.stamp");
        // Newest modification time over the app res, assets, manifest, pom.xml and the tools
        // folder; a path that is missing counts as 0.
        long newest = Math.max(newest(base.resolve("src/main/res")), Math.max(newest(base.resolve("src/main/assets")),
                Math.max(newest(base.resolve("src/main/AndroidManifest.xml")), Math.max(newest(base.resolve("pom.xml")),
                        newest(base.resolve("tools"))))));
        // The stamp is written only as the last step, so a run that fails in aapt or later leaves
        // it old and the next run redoes the resource work.
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).toMillis() > newest) return;
        List<Path> ordered = order(libs);
        // the test libraries' res too (compose ui's ids), so that Robolectric's one resource package holds them
        List<Path> withTest = new ArrayList<>(order(unpackRes(build.resolve("aars/test"), build.resolve("aar-test-res"))));
        withTest.addAll(ordered);
        Path resLibs = build.resolve("res-libs");
        // Cleared so that files from a library no longer in the build do not linger and get passed
        // to aapt.
        deleteTree(resLibs);
        Map<String, String> macros = new HashMap<>();
        // Macros and attr formats are gathered from every library before any res is copied,
        // because copyRes and fixAttrs of one library use definitions from the others.
        for (Path lib : withTest) { collectMacros(lib.resolve("res"), macros); collectFormats(lib.resolve("res")); }
        List<String> sArgs = new ArrayList<>();
        // The app's res is the first -S, ahead of every library's.
        if (Files.isDirectory(base.resolve("src/main/res")) && newest(base.resolve("src/main/res")) > 0) {
            sArgs.add("-S"); sArgs.add(base.resolve("src/main/res").toString());
        }
        for (Path lib : withTest) {
            Path res = lib.resolve("res");
            if (!Files.isDirectory(res)) continue;
            // Each library's rewritten res goes into a folder named after its unpacked directory.
            Path out = resLibs.resolve(lib.getFileName());
            copyRes(res, out, macros);
            // If every file of a library sat in a skipped -vNN folder, copyRes creates nothing,
            // newest gives 0 and the library gets no -S.
            if (newest(out) > 0) { sArgs.add("-S"); sArgs.add(out.toString()); }
        }
        // assets: the app's, then the libraries'
        Path assets = build.resolve("assets");
        deleteTree(assets);
        // copyTree never overwrites, so app assets win over a library's asset at the same path,
        // and an earlier library wins over a later one.
        copyTree(base.resolve("src/main/assets"), assets);
        for (Path lib : ordered) copyTree(lib.resolve("assets"), assets);
        // Ensures the -A directory exists even when neither the app nor any library has assets.
        Files.createDirectories(assets);
        // Only the main libraries' manifests are merged; the test libraries contribute res and R
        // classes only.
        Path manifest = mergeManifests(ordered);
        Path ap = build.resolve("resources.ap_");
        Path rtxt = build.resolve("rtxt");
        Path scratch = build.resolve("aapt-r");
        Files.createDirectories(rtxt); Files.createDirectories(scratch);
        // The R classes actually used are written from the text symbols, not from the Java that -m
        // and -J put into the scratch folder.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--no-crunch", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-A", assets.toString(), "-F", ap.toString(), "-m",
                "-J", scratch.toString(), "--output-text-symbols", rtxt.toString()));
        cmd.addAll(sArgs);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero aapt exit stops the build here, before the R classes, the test config and the
        // stamp are written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Given the test libraries as well, so their packages also get R classes.
        writeRClasses(rtxt.resolve("R.txt"), withTest);
        // Points the test runtime at the merged manifest and the packaged resources, with the app
        // package as the resource package.
        Path cfg = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + ap
                + "\nandroid_custom_package=" + PKG + "\n");
        Files.writeString(stamp, "");
    }

    // ---- AARs ----

    static List<Path> unpackClasses(Path aarDir, Path classes, Path unpackDir) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(aarDir)) return out;
        Files.createDirectories(classes);
        Map<String, StringBuilder> services = new TreeMap<>();
        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(aarDir)) { aarFiles = s.filter(x -> x.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : aarFiles) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpackDir.resolve(name);
            out.add(dir);
            // The .done marker is written only after all of an AAR's jars are copied; a marked AAR
            // is skipped entirely, so its classes and service files are not copied again and
            // classes/ must keep them from the earlier run.
            if (Files.exists(dir.resolve(".done"))) continue;
            deleteTree(dir);
            unzip(aar, dir, n -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(x -> x.toString().endsWith(".jar")).forEach(jars::add); }
            for (Path jar : jars) {
                try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
                    for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                        String n = e.getName();
                        // Directories and the entries that skipClass rejects are never written.
                        if (e.isDirectory() || skipClass(n)) continue;
                        if (n.startsWith("META-INF/services/")) {
                            // Service files of the same name from several jars are concatenated,
                            // one block per jar, instead of the last jar overwriting the others.
                            services.computeIfAbsent(n, k -> new StringBuilder()).append(new String(z.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
                            continue;
                        }
                        // Every other META-INF entry is dropped.
                        if (n.startsWith("META-INF/")) continue;
                        Path t = classes.resolve(n);
                        Files.createDirectories(t.getParent());
                        // A class present in two jars ends up as the one from the later jar.
                        Files.write(t, z.readAllBytes());
                    }
                }
            }
            Files.writeString(dir.resolve(".done"), "");
        }
        for (Map.Entry<String, StringBuilder> e : services.entrySet()) {
            Path t = classes.resolve(e.getKey());
            Files.createDirectories(t.getParent());
            // Collected service lines are appended to any file of that name already in classes/
            // from an earlier run.
            String old = Files.exists(t) ? Files.readString(t) + "\n" : "";
            Files.writeString(t, old + e.getValue());
        }
        return out;
    }

    static List<Path> unpackRes(Path aarDir, Path unpackDir) throws IOException {
        // Extracts only res/, R.txt and AndroidManifest.xml; a directory that already exists is
        // reused as it is.
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(aarDir)) return out;
        try (Stream<Path> s = Files.list(aarDir)) {
            for (Path aar : s.filter(x -> x.toString().endsWith(".aar")).sorted().collect(Collectors.toList())) {
                Path dir = unpackDir.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
                if (!Files.exists(dir)) unzip(aar, dir, n -> n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml"));
                out.add(dir);
            }
        }
        return out;
    }

    static boolean skipClass(String n) {
        // Besides module-info, multi-release and dropped classes, every R.class and R$*.class is
        // skipped, because writeRClasses generates the R classes; e.g. androidx/core/R$id.class is
        // skipped while Rect.class is kept.
        if (n.endsWith("module-info.class") || n.startsWith("META-INF/versions/") || DROPPED_CLASSES.contains(n)) return true;
        String f = n.substring(n.lastIndexOf('/') + 1);
        return n.endsWith(".class") && (f.equals("R.class") || f.startsWith("R$"));
    }

    static void unzip(Path zip, Path dir, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path t = dir.resolve(e.getName()).normalize();
                // An entry whose normalized target lies outside dir, such as one starting with
                // ../, is not written.
                if (!t.startsWith(dir)) continue;
                Files.createDirectories(t.getParent());
                Files.write(t, z.readAllBytes());
            }
        }
    }

    /** Dependents before their dependencies (aapt's overlay order), from each AAR's POM in the local repository. */
    static List<Path> order(List<Path> libs) throws IOException {
        // Keyed by artifact id; two libraries with the same artifact id in different groups leave
        // only the later one.
        Map<String, Path> byArtifact = new LinkedHashMap<>();
        for (Path l : libs) byArtifact.put(artifactOf(l), l);
        Map<String, List<String>> deps = new HashMap<>();
        Path m2 = Paths.get(System.getProperty("user.home"), ".m2/repository");
        for (Path l : libs) {
            String file = l.getFileName().toString();  // group.artifact-version (prependGroupId)
            List<String> d = new ArrayList<>();
            // A library whose POM is not in the local repository gets no dependencies and is
            // ordered only by its place in the input.
            Path pom = findPom(m2, file);
            if (pom != null) {
                Matcher m = Pattern.compile("<artifactId>([^<]+)</artifactId>").matcher(Files.readString(pom));
                boolean first = true;
                // The first artifactId in the file is skipped, taken as the POM's own; every later
                // one that names an unpacked library counts as a dependency, whatever its scope.
                while (m.find()) { if (first) { first = false; continue; } if (byArtifact.containsKey(m.group(1))) d.add(m.group(1)); }
            }
            deps.put(artifactOf(l), d);
        }
        List<Path> out = new ArrayList<>();
        Set<String> done = new HashSet<>();
        // reverse post-order: a library comes before everything it depends on
        List<String> post = new ArrayList<>();
        // Post-order puts dependencies before their dependents, and reversing gives dependents
        // first; e.g. material needing appcompat needing core gives post core, appcompat, material
        // and then material, appcompat, core.
        for (String a : byArtifact.keySet()) visit(a, deps, done, post);
        Collections.reverse(post);
        for (String a : post) out.add(byArtifact.get(a));
        // material first among equals: it overrides appcompat's styles
        out.sort(Comparator.comparingInt(x -> x.getFileName().toString().contains("material") ? 0 : 1));
        return out;
    }

    static void visit(String a, Map<String, List<String>> deps, Set<String> done, List<String> post) {
        // done makes each artifact visited once, which also stops a dependency cycle from
        // recursing forever.
        if (!done.add(a)) return;
        for (String d : deps.getOrDefault(a, List.of())) visit(d, deps, done, post);
        post.add(a);
    }

    static String artifactOf(Path lib) {
        String f = lib.getFileName().toString();
        // Strips the trailing version, e.g. androidx.core.core-1.9.0 gives androidx.core.core and
        // then core; a suffix such as -1.0.0-beta01 is also removed.
        String noVersion = f.replaceAll("-[0-9][^-]*(-[a-z0-9]+)?$", "");
        return noVersion.substring(noVersion.lastIndexOf('.') + 1);
    }

    static Path findPom(Path m2, String file) throws IOException {
        // file = groupId.artifactId-version; try each split point of the group
        String noVersion = file.replaceAll("-[0-9][^-]*(-[a-z0-9]+)?$", "");
        String version = file.substring(noVersion.length() + 1);
        String[] parts = noVersion.split("\\.");
        // Tries the longest group first; e.g. androidx.core.core-1.9.0 gives version 1.9.0 and, at
        // the first split, androidx/core/core/1.9.0/core-1.9.0.pom.
        for (int i = parts.length - 1; i >= 1; i--) {
            String g = String.join("/", Arrays.copyOfRange(parts, 0, i));
            String art = String.join(".", Arrays.copyOfRange(parts, i, parts.length));
            Path p = m2.resolve(g).resolve(art).resolve(version).resolve(art + "-" + version + ".pom");
            if (Files.exists(p)) return p;
        }
        // No split matched a POM file, so the caller treats the library as having no dependencies.
        return null;
    }

    // ---- library res rewrites for aapt 10 ----

    static final Pattern VNN = Pattern.compile(".*-v(\\d+)(-.*)?$");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        // Gathers macro definitions from the values folders of all libraries into one map; a later
        // definition of the same name replaces an earlier one.
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(x -> x.toString().endsWith(".xml") && x.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(p));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    static String expandMacros(String s, Map<String, String> macros) {
        // Up to five rounds, so a macro whose text names another macro is still resolved; a name
        // that no library defines becomes @null.
        for (int i = 0; i < 5 && s.contains("@macro/"); i++) {
            Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), "@null")));
            m.appendTail(sb);
            s = sb.toString();
        }
        return s;
    }

    static void copyRes(Path res, Path out, Map<String, String> macros) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = VNN.matcher(folder);
            // Files in a folder qualified above v29 are not copied, e.g. values-v31 is dropped and
            // values-v21 kept.
            if (v.matches() && Integer.parseInt(v.group(1)) > 29) continue;
            Path t = out.resolve(res.relativize(f));
            Files.createDirectories(t.getParent());
            // Non-XML files such as images are copied byte for byte.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
            String s = Files.readString(f);
            // Macro definitions are removed from the file and every @macro/ reference is replaced
            // by its text.
            s = expandMacros(s.replaceAll("(?s)<macro name=\"[^\"]+\">[^<]*</macro>", ""), macros);
            if (folder.startsWith("values")) {
                // Both the self-closing and the bodied id forms become an id item.
                s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                s = s.replaceAll("<id name=\"([^\"]+)\">[^<]*</id>", "<item type=\"id\" name=\"$1\"/>");
                // A percent dimen turns into a fraction item, e.g. <dimen name="x">50%</dimen>
                // becomes an item of type dimen with format fraction and value 50%.
                s = s.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                // Declarations of android:lStar are removed here; addLStar puts its styleable
                // index back into the R classes.
                s = s.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
                s = fixAttrs(s);
            } else {
                // In layouts and other non-values XML every @id/ reference becomes @+id/, so the
                // id is created where it is used.
                s = s.replaceAll("\"@id/", "\"@+id/");
            }
            Files.writeString(t, s);
        }
    }

    static final Pattern ATTR_TAG = Pattern.compile("<attr\\s[^>]*>");
    /**
     * Filled by collectFormats for every library before fixAttrs reads it; it is static and never
     * cleared.
     */
    static final Map<String, Set<String>> FORMATS = new HashMap<>();

    static String attrOf(String tag, String key) {
        // The leading whitespace makes the key match only a whole attribute name; null when the
        // tag lacks it.
        Matcher m = Pattern.compile("\\s" + key + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /** Every format each attr is given by any library: the first definition gets them all. */
    static void collectFormats(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(x -> x.toString().endsWith(".xml") && x.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                Matcher m = ATTR_TAG.matcher(Files.readString(p));
                while (m.find()) {
                    String name = attrOf(m.group(), "name"), format = attrOf(m.group(), "format");
                    if (name != null && format != null && !name.startsWith("android:"))
                        FORMATS.computeIfAbsent(name, k -> new TreeSet<>()).addAll(Arrays.asList(format.split("\\|")));
                }
            }
        }
    }

    /** android: attrs lose their format; an attr that libraries define with different formats gets them all everywhere. */
    static String fixAttrs(String s) {
        Matcher m = ATTR_TAG.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String tag = m.group(), name = attrOf(tag, "name"), format = attrOf(tag, "format");
            // Only tags with both a name and a format change: android: attrs lose the format,
            // others get the joined union, e.g. format="color|reference" in every library.
            if (name != null && format != null)
                tag = tag.replaceFirst("\\sformat=\"[^\"]*\"", name.startsWith("android:") ? ""
                        : Matcher.quoteReplacement(" format=\"" + String.join("|", FORMATS.get(name)) + "\""));
            // quoteReplacement keeps any $ or backslash in the tag from being read as a group
            // reference.
            m.appendReplacement(sb, Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---- manifests ----

    static Path mergeManifests(List<Path> libs) throws IOException {
        // Every android:name already in the app manifest is marked seen, so a library permission
        // or component with the same name is not added again.
        String app = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        StringBuilder perms = new StringBuilder(), comps = new StringBuilder();
        Set<String> seen = new HashSet<>();
        Matcher own = Pattern.compile("android:name=\"([^\"]+)\"").matcher(app);
        while (own.find()) seen.add(own.group(1));
        Map<String, String> providers = new LinkedHashMap<>();
        for (Path lib : libs) {
            Path mf = lib.resolve("AndroidManifest.xml");
            if (!Files.exists(mf)) continue;
            // Placeholders get the app package; tools: attributes and comments are removed before
            // matching.
            String s = Files.readString(mf).replace("${applicationId}", PKG);
            s = s.replaceAll("\\s+tools:[A-Za-z]+=\"[^\"]*\"", "").replaceAll("(?s)<!--.*?-->", "");
            Matcher p = Pattern.compile("<uses-permission(-sdk-23)?\\s[^>]*android:name=\"([^\"]+)\"[^>]*/>").matcher(s);
            while (p.find()) if (seen.add(p.group(2))) perms.append("    ").append(p.group().replace("-sdk-23", "")).append('\n');
            // Matches a component either self-closing or up to its own closing tag, lazily, with
            // group 2 its android:name.
            Matcher c = Pattern.compile("(?s)<(activity|service|receiver|provider)\\s[^>]*?android:name=\"([^\"]+)\"[^>]*?(/>|>.*?</\\1>)").matcher(s);
            while (c.find()) {
                String name = c.group(2), body = c.group();
                // A provider already taken from an earlier library keeps that first element, and
                // the later one's inner content is inserted before its closing tag.
                if (c.group(1).equals("provider") && providers.containsKey(name)) {
                    String metas = body.replaceAll("(?s)^.*?>(.*)</provider>$", "$1");
                    if (!body.endsWith("/>")) providers.put(name, providers.get(name).replace("</provider>", metas + "</provider>"));
                    continue;
                }
                if (!seen.add(name)) continue;
                if (c.group(1).equals("provider")) providers.put(name, body); else comps.append("        ").append(body).append('\n');
            }
        }
        // Providers are written after all other components, in the order they were first seen.
        for (String p : providers.values()) comps.append("        ").append(p).append('\n');
        Matcher appTag = Pattern.compile("<application[^>]*>").matcher(app);
        if (!appTag.find()) throw new IllegalStateException("no <application> in the manifest");
        // Library permissions go just before the <application> tag and library components right
        // after its opening tag.
        String merged = app.substring(0, appTag.start()) + perms + "    " + appTag.group() + "\n" + comps + app.substring(appTag.end());
        Path out = build.resolve("AndroidManifest.xml");
        Files.writeString(out, merged.replaceAll("\\s+tools:[A-Za-z]+=\"[^\"]*\"", ""));
        return out;
    }

    // ---- R classes ----

    record Sym(String type, String cls, String name, String value) {}

    /**
     * Writes the app package's R with every symbol, then one R per library package with only the
     * symbols its own R.txt names, but carrying the values aapt assigned in this merged build.
     */
    static void writeRClasses(Path rtxt, List<Path> libs) throws IOException {
        List<Sym> all = new ArrayList<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] p = line.split(" ", 4);
            // split with limit 4 keeps an int[] value such as { 0x1, 0x2 } whole in the fourth
            // field; shorter lines are skipped.
            if (p.length == 4) all.add(new Sym(p[0], p[1], p[2], p[3]));
        }
        all = addLStar(all);
        Map<String, Sym> byKey = new LinkedHashMap<>();
        // Keyed by class and name, e.g. id/foo; a repeated key keeps the last symbol.
        for (Sym s : all) byKey.put(s.cls + "/" + s.name, s);
        Path gen = build.resolve("generated-sources/r");
        deleteTree(gen);
        writeR(gen, PKG, all);
        // Starts with the app package so a library with the same package, or a second library with
        // an already written package, gets no second R.
        Set<String> done = new HashSet<>(Set.of(PKG));
        for (Path lib : libs) {
            Path mf = lib.resolve("AndroidManifest.xml"), lr = lib.resolve("R.txt");
            if (!Files.exists(mf) || !Files.exists(lr)) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(mf));
            if (!m.find() || !done.add(m.group(1))) continue;
            List<Sym> mine = new ArrayList<>();
            Set<String> added = new HashSet<>();
            for (String line : Files.readAllLines(lr)) {
                String[] p = line.split(" ", 4);
                if (p.length < 3) continue;
                Sym s = byKey.get(p[1] + "/" + p[2]);
                if (s != null && added.add(p[1] + "/" + p[2])) mine.add(s);
                // A styleable array brings all its index fields, e.g. ColorStateListItem brings
                // every ColorStateListItem_ int.
                if (p[1].equals("styleable") && p[0].equals("int[]")) {  // its index fields come along
                    for (Sym x : all) if (x.cls.equals("styleable") && x.name.startsWith(p[2] + "_") && !x.type.equals("int[]") && added.add("styleable/" + x.name)) mine.add(x);
                }
            }
            // Every library R also gets all id symbols, not just the ones its own R.txt lists.
            for (Sym s : all) if (s.cls.equals("id") && added.add("id/" + s.name)) mine.add(s);
            writeR(gen, m.group(1), mine);
        }
    }

    /** aapt 10 can't compile android:lStar; androidx.core reads ColorStateListItem_android_lStar: put it back. */
    static List<Sym> addLStar(List<Sym> all) {
        // Without a ColorStateListItem styleable the symbols are returned unchanged.
        Sym arr = null;
        for (Sym s : all) if (s.cls.equals("styleable") && s.name.equals("ColorStateListItem")) arr = s;
        if (arr == null) return all;
        List<Integer> ids = new ArrayList<>();
        // The array value such as { 0x..., 0x... } is stripped of braces and spaces and each entry
        // decoded as hex.
        for (String v : arr.value.replaceAll("[{}\\s]", "").split(",")) if (!v.isEmpty()) ids.add(Integer.decode(v));
        Map<Integer, String> attrAt = new HashMap<>();
        // Maps each index field's value, its position in the array, to its name.
        for (Sym s : all) if (s.cls.equals("styleable") && s.name.startsWith("ColorStateListItem_")) attrAt.put(Integer.parseInt(s.value), s.name);
        List<Map.Entry<Integer, String>> pairs = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) pairs.add(Map.entry(ids.get(i), attrAt.get(i)));
        pairs.add(Map.entry(0x01010647, "ColorStateListItem_android_lStar"));
        // Sorted as unsigned values; the index fields are then renumbered to the new positions,
        // e.g. with ids a < b < lStar < c, c moves from index 2 to 3.
        pairs.sort(Comparator.comparingLong(e -> e.getKey() & 0xffffffffL));
        List<Sym> out = new ArrayList<>();
        // The old array and index fields are dropped and rebuilt from the sorted pairs.
        for (Sym s : all) if (!(s.cls.equals("styleable") && (s.name.equals("ColorStateListItem") || s.name.startsWith("ColorStateListItem_")))) out.add(s);
        out.add(new Sym("int[]", "styleable", "ColorStateListItem", "{ " + pairs.stream().map(e -> String.format("0x%08x", e.getKey())).collect(Collectors.joining(", ")) + " }"));
        for (int i = 0; i < pairs.size(); i++) out.add(new Sym("int", "styleable", pairs.get(i).getValue(), String.valueOf(i)));
        return out;
    }

    static void writeR(Path gen, String pkg, List<Sym> syms) throws IOException {
        // Nested classes come out in name order (TreeMap), fields within each in input order; the
        // file goes to gen/<package path>/R.java.
        Map<String, List<Sym>> byClass = new TreeMap<>();
        for (Sym s : syms) byClass.computeIfAbsent(s.cls, k -> new ArrayList<>()).add(s);
        StringBuilder sb = new StringBuilder("/* Generated by tools/Res.java from aapt's symbols. */\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<Sym>> e : byClass.entrySet()) {
            sb.append("    public static final class ").append(e.getKey()).append(" {\n");
            for (Sym s : e.getValue())
                sb.append("        public static final ").append(s.type).append(' ').append(s.name).append(" = ")
                        .append(s.value.trim()).append(";\n");
            sb.append("    }\n");
        }
        sb.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
    }

    // ---- compile-only stubs ----

    static void compileOnly() throws IOException {
        // Compiles every .java under the compile-only tree into classes/ with the running JDK's
        // compiler, so the main compilation can see them; post later removes their class files.
        Path src = base.resolve(COMPILE_ONLY);
        if (!Files.isDirectory(src)) return;
        List<String> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(x -> x.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList()); }
        List<String> args = new ArrayList<>(List.of("-d", build.resolve("classes").toString(), "-nowarn"));
        args.addAll(files);
        // Null streams make the compiler use the standard input, output and error streams; a
        // non-zero result stops the build.
        int rc = javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0]));
        if (rc != 0) throw new IllegalStateException("compile-only stubs failed");
    }

    // ---- files ----

    static long newest(Path p) throws IOException {
        // Latest modification time of the path and everything below it; a missing path gives 0 and
        // an unreadable entry counts as 0.
        if (!Files.exists(p)) return 0;
        try (Stream<Path> s = Files.walk(p)) {
            return s.mapToLong(x -> { try { return Files.getLastModifiedTime(x).toMillis(); } catch (IOException e) { return 0; } }).max().orElse(0);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(p).toString());
                // A file already at the target is kept, so whichever tree is copied first wins.
                if (Files.exists(t)) continue;
                Files.createDirectories(t.getParent());
                Files.copy(p, t);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order lists children before their directories, so each directory is empty
            // when deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
