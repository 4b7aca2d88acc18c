// Stand-in for Minecraft's ResourceManager: the game folder, whose structures/<ns>/<path>.nbt are templates.
package net.minecraft;

import java.nio.file.Path;

public record class_3300(Path root) {
}
