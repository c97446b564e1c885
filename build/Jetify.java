/*
 * Reads jar paths from the arguments and runs the Jetifier processor, built from its default
 * config, over the whole batch. Each jar gets one target, its own path plus ".androidx". After the
 * batch is transformed, every target is moved back over its source.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

/** Rewrites, in place, each jar given that uses the old support library to androidx, as Android's own build does. */
public class Jetify {
    public static void main(String[] args) throws IOException {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        Set<FileMapping> mappings = new HashSet<>();
        for (String jar : args) {
            mappings.add(new FileMapping(new File(jar), new File(jar + ".androidx")));
        }
        processor.transform2(mappings, true, false);
        // The moves start only after transform2 has returned for all mappings. REPLACE_EXISTING is
        // needed because each source jar still exists at that point.
        for (FileMapping mapping : mappings) {
            Files.move(mapping.getTo().toPath(), mapping.getFrom().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
