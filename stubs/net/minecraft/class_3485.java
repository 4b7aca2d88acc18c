// Stand-in for Minecraft's StructureTemplateManager: caches templates by id, loading them on a miss.
package net.minecraft;

import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class class_3485 {
    private Map<class_2960, Optional<class_3499>> field_15513 = new ConcurrentHashMap<>();
    private class_3300 resources;

    public class_3485(class_3300 resources) {
        this.resources = resources;
    }

    public Optional<class_3499> method_15094(class_2960 id) {
        // Only checks that the file exists and stores an empty template, whereas Minecraft reads
        // and parses the NBT data.
        return field_15513.computeIfAbsent(id, key -> Files.exists(resources.root().resolve(
                "structures/" + key.namespace() + "/" + key.path() + ".nbt")) ? Optional.of(new class_3499()) : Optional.empty());
    }

    public void method_15087(class_2960 id) {
        field_15513.remove(id);
    }

    public void method_29300(class_3300 resources) {
        this.resources = resources;
        field_15513.clear();
    }
}
