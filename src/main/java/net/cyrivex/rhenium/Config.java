/*
 * Loads two template-cache settings from a properties file in the Fabric config directory into
 * volatile static fields, which the getters expose. load reads the file when it exists, passes
 * each raw value through parseBoolean or parseInt, and each returns the value to use plus a flag
 * saying it was defaulted or clamped. The file is rewritten from the fields when it was missing or
 * unreadable, or when any value was corrected.
 */
package net.cyrivex.rhenium;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

public final class Config {
    private static final String FILE_NAME = Rhenium.MODID + ".properties";

    private static final boolean DEFAULT_LIMIT_TEMPLATE_CACHE = true;
    private static final int DEFAULT_TEMPLATE_CACHE_SIZE = 128;
    private static final int MIN_TEMPLATE_CACHE_SIZE = 16;
    private static final int MAX_TEMPLATE_CACHE_SIZE = 1024;

    /**
     * Volatile, so other threads see what load stores; until load runs, the getters return the
     * defaults.
     */
    private static volatile boolean limitTemplateCache = DEFAULT_LIMIT_TEMPLATE_CACHE;
    private static volatile int templateCacheSize = DEFAULT_TEMPLATE_CACHE_SIZE;

    private Config() {
    }

    public static void load() {
        Path configPath = FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
        Properties properties = new Properties();
        // A missing file is not an error: the defaults are parsed from an empty Properties and
        // then written out.
        boolean shouldWrite = !Files.exists(configPath);

        if (!shouldWrite) {
            try (Reader reader = Files.newBufferedReader(configPath, StandardCharsets.UTF_8)) {
                properties.load(reader);
            } catch (IOException exception) {
                Rhenium.LOGGER.warn("Failed to read config file {}, using defaults", configPath, exception);
                // After a failed read the file is rewritten from whatever values were parsed, so
                // it is replaced by a valid one.
                shouldWrite = true;
            }
        }

        ParsedBoolean parsedLimitTemplateCache = parseBoolean(properties.getProperty("limitTemplateCache"));
        ParsedInt parsedTemplateCacheSize = parseInt(properties.getProperty("templateCacheSize"));
        // The fields must be set before writeConfig, because it writes out these fields rather
        // than the raw properties.
        limitTemplateCache = parsedLimitTemplateCache.value();
        templateCacheSize = parsedTemplateCacheSize.value();
        // For example, templateCacheSize=5000 becomes 1024 with corrected set, so the file is
        // rewritten to show 1024.
        shouldWrite |= parsedLimitTemplateCache.corrected() || parsedTemplateCacheSize.corrected();

        if (shouldWrite) {
            writeConfig(configPath);
        }
    }

    public static boolean limitTemplateCache() {
        return limitTemplateCache;
    }

    public static int templateCacheSize() {
        return templateCacheSize;
    }

    private static ParsedBoolean parseBoolean(String rawValue) {
        if (rawValue == null) {
            return new ParsedBoolean(DEFAULT_LIMIT_TEMPLATE_CACHE, true);
        }

        // Only true or false in any letter case is accepted; values such as yes or 1 fall back to
        // the default true and count as corrected.
        if (!"true".equalsIgnoreCase(rawValue) && !"false".equalsIgnoreCase(rawValue)) {
            return new ParsedBoolean(DEFAULT_LIMIT_TEMPLATE_CACHE, true);
        }

        return new ParsedBoolean(Boolean.parseBoolean(rawValue), false);
    }

    private static ParsedInt parseInt(String rawValue) {
        if (rawValue == null) {
            return new ParsedInt(DEFAULT_TEMPLATE_CACHE_SIZE, true);
        }

        try {
            int parsedValue = Integer.parseInt(rawValue.trim());
            // Clamps into 16..1024, so 8 becomes 16 (corrected) while 200 stays 200 (not
            // corrected).
            int clampedValue = Math.max(MIN_TEMPLATE_CACHE_SIZE, Math.min(MAX_TEMPLATE_CACHE_SIZE, parsedValue));
            return new ParsedInt(clampedValue, clampedValue != parsedValue);
        } catch (NumberFormatException exception) {
            // Non-numeric text, or a number outside the int range, falls back to 128.
            return new ParsedInt(DEFAULT_TEMPLATE_CACHE_SIZE, true);
        }
    }

    private static void writeConfig(Path configPath) {
        // The empty last element makes the file end with a line separator.
        String content = String.join(System.lineSeparator(),
                "# Rhenium configuration",
                "# Evict cached StructureTemplates after the total cache grows beyond the configured limit.",
                "limitTemplateCache=" + limitTemplateCache,
                "",
                "# Maximum number of StructureTemplates kept in StructureTemplateManager across all namespaces.",
                "# Allowed range: " + MIN_TEMPLATE_CACHE_SIZE + "-" + MAX_TEMPLATE_CACHE_SIZE,
                "templateCacheSize=" + templateCacheSize,
                "");

        try {
            // The config directory may not exist yet, so it is created first.
            Files.createDirectories(configPath.getParent());
            Files.writeString(configPath, content, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            // A failed write is only logged, and the values already loaded stay in effect.
            Rhenium.LOGGER.warn("Failed to write config file {}", configPath, exception);
        }
    }

    private record ParsedBoolean(boolean value, boolean corrected) {
    }

    private record ParsedInt(int value, boolean corrected) {
    }
}
