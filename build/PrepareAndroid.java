/*
 * Turns AARs into plain class folders and aapt inputs in one pass. Main unpacks each runtime AAR
 * and each test-only AAR through unpack, which sends every jar to unpackJar; that in turn passes
 * class files naming the old support packages through jetify. For runtime AARs, unpack also fills
 * the shared resDirs and packages collections. writeIds then adds one generated values folder
 * built from all of those resource folders. Finally a single aapt run consumes resDirs and
 * packages, and main writes the test config pointing at aapt's output.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jdk.internal.org.objectweb.asm.ClassReader;
import jdk.internal.org.objectweb.asm.ClassWriter;
import jdk.internal.org.objectweb.asm.commons.ClassRemapper;
import jdk.internal.org.objectweb.asm.commons.Remapper;

/**
 * Build step that Maven runs at generate-sources, after copy-dependencies has put the AARs in
 * target/aar/main (runtime) and target/aar/test (test scope). It unpacks each AAR, puts its classes
 * in target/classes (test-only ones in target/test-classes), renaming the old support library's
 * names to AndroidX as jetifier does, compiles the app's and the libraries' resources with Debian's
 * aapt into R classes and a resources apk, and writes the config that Robolectric reads.
 * Arguments: the project folder and aapt's framework-res.apk.
 */
public class PrepareAndroid {

    /**
     * Package of the app's own R class, passed to aapt as --custom-package and written into the
     * test config, so both name the same class.
     */
    private static final String PACKAGE = "hiver.farecalculator";
    /**
     * Prefix pairs for jetify, tried in order with the first match winning; a name under any other
     * android/support/ package keeps its name, e.g. android/support/v4/view/ViewCompat becomes
     * androidx/core/view/ViewCompat.
     */
    private static final String[][] RENAMES = {
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/widget/", "androidx/core/widget/"},
            {"android/support/v7/widget/", "androidx/recyclerview/widget/"},
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/media/", "androidx/exifinterface/media/"}};
    /**
     * Matches a self-closing <id name="x"/> in a values file so it can be rewritten as the
     * equivalent item entry.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");
    /**
     * Matches the opening of an attr naming an android: attribute, with a format either before or
     * after the name, so that format can be dropped.
     */
    private static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr (?:format=\"[^\"]*\" )?(name=\"android:[^\"]+\")(?: format=\"[^\"]*\")?");
    /**
     * Captures the name of each @+id reference; the character class stops at a quote or other
     * punctuation.
     */
    private static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
    /**
     * Takes the first package attribute of a library manifest, which names that library's R class.
     */
    private static final Pattern MANIFEST_PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path unpacked = target.resolve("aar/x");
        // Cleared each run, so resources of an AAR that is no longer in the dependency folders do
        // not stay among the aapt inputs.
        delete(unpacked);
        List<Path> resDirs = new ArrayList<>();
        // App resources come first in resDirs, then each main AAR's res in sorted file order, then
        // the generated ids folder last.
        resDirs.add(base.resolve("src/main/res"));
        Set<String> packages = new TreeSet<>();
        // File names of the main AARs, so an AAR that appears in both folders is unpacked only
        // into target/classes.
        Set<String> mainNames = new TreeSet<>();
        for (Path aar : list(target.resolve("aar/main"))) {
            mainNames.add(aar.getFileName().toString());
            unpack(aar, unpacked, target.resolve("classes"), resDirs, packages);
        }
        for (Path aar : list(target.resolve("aar/test"))) {
            if (!mainNames.contains(aar.getFileName().toString())) {
                // Null resDirs and packages make unpack copy only the jars, so test-only libraries
                // add no resources.
                unpack(aar, unpacked, target.resolve("test-classes"), null, null);
            }
        }
        // Runs after every resource folder is known, because the ids it writes are gathered from
        // all of them.
        resDirs.add(writeIds(resDirs, target.resolve("aar/ids")));

        Path apk = target.resolve("app-resources.apk");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // --extra-packages joins the sorted, de-duplicated library packages with colons, e.g. a:b,
        // so aapt writes an R class for each library as well as for PACKAGE.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-A", base.resolve("src/main/assets").toString(),
                "-I", args[1], "-J", target.resolve("generated-sources/r").toString(), "-F", apk.toString(),
                "--custom-package", PACKAGE, "--extra-packages", String.join(":", packages)));
        // One -S per resource folder, in resDirs order.
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        Files.createDirectories(target.resolve("generated-sources/r"));
        // inheritIO sends aapt's messages to the build's console; a non-zero exit becomes the
        // exception below and stops the build step.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Written under test-classes so the file is on the test classpath at this resource path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + PACKAGE + "\n");
    }

    /** Unpacks one AAR: classes into classesOut; res, package and R.txt only when resDirs is given. */
    private static void unpack(Path aar, Path unpacked, Path classesOut, List<Path> resDirs, Set<String> packages)
            throws Exception {
        // Folder name for this AAR's files, e.g. foo.aar gives foo.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        // The folder that res/ entries land in, since each entry is written at unpacked/name/path.
        Path res = unpacked.resolve(name).resolve("res");
        boolean hasSymbols = false;
        // Stays empty when the AAR has no manifest, and then no package is found below.
        String manifest = "";
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String path = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // The main jar and every bundled jar under libs/ all go into the same classes
                // folder.
                if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                    unpackJar(read(zip), classesOut);
                } else if (path.startsWith("res/") && resDirs != null) {
                    byte[] data = read(zip);
                    // Values files get two text rewrites before they are saved; other resource
                    // files are copied byte for byte.
                    if (path.startsWith("res/values")) {
                        String xml = new String(data, StandardCharsets.UTF_8);
                        // e.g. <id name="title"/> becomes <item type="id" name="title"/>.
                        xml = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                        // e.g. <attr format="string" name="android:text"/> becomes <attr
                        // name="android:text"/>: the reference stays, the format goes.
                        xml = ANDROID_ATTR_FORMAT.matcher(xml).replaceAll("<attr $1");
                        data = xml.getBytes(StandardCharsets.UTF_8);
                    }
                    write(unpacked.resolve(name).resolve(path), data);
                } else if (path.equals("R.txt")) {
                    // An empty R.txt leaves hasSymbols false, and the AAR then gets no R class.
                    hasSymbols = read(zip).length > 0;
                } else if (path.equals("AndroidManifest.xml")) {
                    manifest = new String(read(zip), StandardCharsets.UTF_8);
                }
            }
        }
        if (resDirs != null) {
            // Added only when at least one res/ entry was written, so aapt is never given a folder
            // that does not exist.
            if (Files.isDirectory(res)) {
                resDirs.add(res);
            }
            Matcher m = MANIFEST_PACKAGE.matcher(manifest);
            // Needs both symbols and a package attribute; without either, the library is left out
            // of --extra-packages.
            if (hasSymbols && m.find()) {
                packages.add(m.group(1));
            }
        }
    }

    private static void unpackJar(byte[] jar, Path out) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String path = e.getName();
                // Jar metadata and module descriptors are dropped because all jars share one
                // output folder, where these same paths would overwrite each other.
                if (e.isDirectory() || path.startsWith("META-INF/") || path.endsWith("module-info.class")) {
                    continue;
                }
                byte[] data = read(zip);
                // Cheap byte search before parsing: ISO-8859-1 maps each byte to one char, so the
                // ASCII prefix is found wherever it occurs in the class bytes; classes without it
                // are copied unchanged.
                if (path.endsWith(".class") && new String(data, StandardCharsets.ISO_8859_1).contains("android/support/")) {
                    data = jetify(data);
                }
                // A class already written by an earlier jar at the same path is replaced, so with
                // the sorted AAR order the last one wins.
                write(out.resolve(path), data);
            }
        }
    }

    private static byte[] jetify(byte[] classFile) {
        // Flags 0 means nothing is recomputed, which is enough because renaming leaves stack sizes
        // and frames as they were.
        ClassWriter writer = new ClassWriter(0);
        new ClassReader(classFile).accept(new ClassRemapper(writer, new Remapper() {
            @Override
            public String map(String internalName) {
                // Called by ClassRemapper for each internal name it meets in the class.
                for (String[] rename : RENAMES) {
                    if (internalName.startsWith(rename[0])) {
                        return rename[1] + internalName.substring(rename[0].length());
                    }
                }
                return internalName;
            }
        }), 0);
        return writer.toByteArray();
    }

    /** aapt rejects an @id used before its @+id in a file, so every @+id is declared up front. */
    private static Path writeIds(List<Path> resDirs, Path dir) throws Exception {
        Set<String> ids = new TreeSet<>();
        // Scans every folder gathered so far: the app's and each main library's.
        for (Path res : resDirs) {
            try (Stream<Path> files = Files.walk(res)) {
                // Any .xml file counts, layouts and menus alike; names from different files merge
                // in the set, sorted and without duplicates.
                for (Path f : files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = NEW_ID.matcher(Files.readString(f));
                    while (m.find()) {
                        ids.add(m.group(1));
                    }
                }
            }
        }
        // e.g. ids ivBanner and toolbar give two item lines of type id inside one resources root.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) {
            xml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        write(dir.resolve("values/ids.xml"), xml.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
        // Returned to be used as one more resource folder; its values/ids.xml is rewritten on each
        // run.
        return dir;
    }

    private static List<Path> list(Path dir) throws Exception {
        if (!Files.isDirectory(dir)) {
            // A missing folder means there are no AARs of that scope, not an error.
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            // Sorted so that unpack order, resource folder order and which duplicate class wins
            // stay the same between runs.
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // On a ZipInputStream this reads only to the end of the current entry.
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void write(Path file, byte[] data) throws Exception {
        // Creates any missing parent folders; an existing file is replaced.
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    private static void delete(Path dir) throws Exception {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order puts children before their parents, so each folder is already
                // empty when it is deleted.
                for (Path p : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                    Files.delete(p);
                }
            }
        }
    }
}
