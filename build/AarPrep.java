// Build helper run by Maven (exec-maven-plugin, generate-sources): Maven puts no AAR on a class path, so this
// unpacks each AAR that target/aars.txt lists (dependency:list) and runs aapt to make the R classes and the
// resource package that Robolectric reads.
// Args: <target dir> <folder for the generated R sources>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarPrep {
    public static void main(String[] args) throws Exception {
        // Both paths are made absolute, so the folder names written into res.txt and
        // test_config.properties point to the same place wherever they are read later.
        Path target = Paths.get(args[0]).toAbsolutePath(), gen = Paths.get(args[1]).toAbsolutePath();
        Path work = target.resolve("aars"), stamp = work.resolve("stamp");
        // The dependency list must exist: if it is missing, readAllBytes throws and the build step
        // stops.
        String list = new String(Files.readAllBytes(target.resolve("aars.txt")), "UTF-8");
        // The stamp is the list and this helper's own source: a change to either redoes the work.
        String stampText = list + new String(Files.readAllBytes(Paths.get("build/AarPrep.java")), "UTF-8");
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        // When the stamp matches, the AARs unpacked on an earlier run are reused and only their
        // package names and res folders are read back; the aapt step below still runs every time.
        if (Files.exists(stamp) && new String(Files.readAllBytes(stamp), "UTF-8").equals(stampText)) {
            packages.addAll(Files.readAllLines(work.resolve("packages.txt")));
            for (String p : Files.readAllLines(work.resolve("res.txt"))) resDirs.add(Paths.get(p));
        } else {
            // When the stamp does not match, the whole work folder is removed first, so resources
            // from an AAR that has left the list cannot stay behind.
            deleteTree(work);
            Files.createDirectories(work);
            for (String line : list.split("\n")) {
                // Text after " -- " is dropped and the rest is split on colons, so
                // "g:a:aar:1.0:test:/x/a.aar" gives six parts, with scope "test" and file
                // "/x/a.aar".
                String[] parts = line.trim().split(" -- ")[0].split(":");
                // Header and blank lines give fewer than six parts, and plain jars do not end in
                // .aar, so both kinds of line are skipped.
                if (parts.length < 6 || !parts[parts.length - 1].endsWith(".aar")) continue;
                String scope = parts[parts.length - 2];
                Path aar = Paths.get(parts[parts.length - 1]);
                // Classes from a test-scoped AAR go to test-classes and all others to classes, so
                // each lands on the matching Maven class path.
                Path classesOut = target.resolve(scope.equals("test") ? "test-classes" : "classes");
                // Each AAR gets its own folder named group.artifact; the entry
                // "res/values/values.xml" is copied to aars/g.a/res/values/values.xml through
                // res.getParent().
                Path res = work.resolve(parts[0] + "." + parts[1]).resolve("res");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String name = e.getName();
                        if (e.isDirectory()) continue;
                        // classes.jar and every jar under libs/ are unpacked into the class folder
                        // rather than copied as jars; a class of the same name from a later AAR
                        // replaces the earlier one.
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            unjar(zip.getInputStream(e), classesOut);
                        } else if (name.startsWith("res/")) {
                            copy(zip.getInputStream(e), res.getParent().resolve(name));
                        } else if (name.equals("AndroidManifest.xml")) {
                            String manifest = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                            // The first package attribute in the manifest text is taken; a
                            // manifest without one adds no entry to --extra-packages.
                            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                            if (m.find()) packages.add(m.group(1));
                        }
                    }
                }
                // An AAR with no res entries adds no -S folder.
                if (Files.isDirectory(res)) {
                    resDirs.add(res);
                    // aapt v1 rejects a format on a redeclared android: attribute.
                    try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
                        for (Path dir : dirs) {
                            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.xml")) {
                                for (Path f : files) {
                                    String xml = new String(Files.readAllBytes(f), "UTF-8");
                                    // The two patterns cover both attribute orders: a format
                                    // written before the android: name and a format written after
                                    // it, each removed in place in every XML file of a values*
                                    // folder.
                                    Files.write(f, xml.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1").getBytes("UTF-8"));
                                }
                            }
                        }
                    }
                }
            }
            // These two lists feed the cached branch on the next run; the stamp is written after
            // them, so a run that fails earlier leaves no stamp and the next run starts over.
            Files.write(work.resolve("packages.txt"), packages);
            List<String> resNames = new ArrayList<>();
            for (Path p : resDirs) resNames.add(p.toString());
            Files.write(work.resolve("res.txt"), resNames);
            Files.write(stamp, stampText.getBytes("UTF-8"));
        }

        // The R source folder is emptied on each run, so R classes for packages no longer listed
        // are removed.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m creates package folders under -J, and --auto-add-overlay lets each later -S folder
        // add resources that are missing from the earlier ones; the app's own res comes first.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.addAll(Arrays.asList("-A", "src/main/assets", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's own output has already reached the console through inheritIO; a nonzero exit
        // stops the build.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric finds the resources through this file on the test class path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_resource_apk=" + target.resolve("resources.ap_"),
                "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()));
    }

    /**
     * The nested jar is read as a stream from inside the AAR; its META-INF entries, such as
     * manifests and signature files, are not copied into the class folder.
     */
    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) copy(jar, out.resolve(e.getName()));
        }
    }

    /**
     * copy does not close the stream, so unjar can call it once per entry on the same
     * ZipInputStream; each call reads only to the end of the current entry.
     */
    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Reverse order puts each child path before its parent, so a folder is already empty when it
     * is deleted; File.delete returns false on failure instead of throwing.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (java.util.stream.Stream<Path> s = Files.walk(dir)) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
