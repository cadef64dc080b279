package ru.drarilix;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Robolectric's runner, except that the app's own classes in kotlin.* packages (first-commit files such as
 * kotlin/Tuples.kt, kotlin/math/MathKt.kt, built under their own JVM names) are loaded into the sandbox like
 * every other app class. Robolectric never acquires kotlin.* classes, so without this they load outside the
 * sandbox and fail with a LinkageError as soon as they touch android.*.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static final Set<String> APP_KOTLIN_CLASSES = appKotlinClasses();

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new AppConfiguration(new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)));
    }

    private static Set<String> appKotlinClasses() {
        Path root = Paths.get("target", "classes");
        Path kotlin = root.resolve("kotlin");
        if (!Files.isDirectory(kotlin)) return Set.of();
        try (Stream<Path> files = Files.walk(kotlin)) {
            return files.filter(p -> p.toString().endsWith(".class"))
                    .map(p -> root.relativize(p).toString().replace('/', '.').replace('\\', '.').replaceAll("\\.class$", ""))
                    .collect(Collectors.toSet());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static final class AppConfiguration extends InstrumentationConfiguration {
        AppConfiguration(Builder b) {
            super(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages, b.instrumentedClasses,
                    b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
                    b.classesToNotInstrumentRegex);
        }

        @Override
        public boolean shouldAcquire(String name) {
            return APP_KOTLIN_CLASSES.contains(name) || super.shouldAcquire(name);
        }
    }
}
