import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Build helper: Maven puts no .aar on a class path. For each AAR in the first folder, this puts the
 * classes of its classes.jar and libs/*.jar into the second folder and its res/ into THIRD/NAME/res;
 * a fourth folder, if given, is made for aapt's R sources.
 */
public class ExtractAar {
    public static void main(String[] args) throws IOException {
        Path classes = Paths.get(args[1]), res = Paths.get(args[2]);
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        if (aars == null) return;
        for (File aar : aars) {
            String name = aar.getName().replace(".aar", "");
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                                if (!c.isDirectory() && c.getName().endsWith(".class")) copy(jar, classes.resolve(c.getName()));
                            }
                        }
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        copy(zip.getInputStream(e), res.resolve(name).resolve(n));
                    }
                }
            }
        }
        if (args.length > 3) Files.createDirectories(Paths.get(args[3])); // aapt writes R there
    }

    static void copy(InputStream in, Path to) throws IOException {
        Files.createDirectories(to.getParent());
        Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
    }
}
